/*
 * Adds a collection's id, name, title, description and optional artwork title id to the groups of
 * movie lists that it inherits from MoviePage.
 */
package com.netflix.portal.model.movie;

/**
 * A collection: its lists (the groups) and the texts that describe it.
 */
public class MovieCollectionPage extends MoviePage {
	private int id;
	private String name;
	private String title;
	private String description;
	/**
	 * Boxed, so unlike id it can be null when no artwork id is set.
	 */
	private Integer artworkMovieId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getArtworkMovieId() {
		return artworkMovieId;
	}

	public void setArtworkMovieId(Integer artworkMovieId) {
		this.artworkMovieId = artworkMovieId;
	}
}
