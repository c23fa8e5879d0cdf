package com.netflix.portal.model.movie;

/**
 * One entry of the collection list. The artwork movie id is null for a collection without art.
 */
public class MovieCollectionInfo {
	private String name;
	private String title;
	private Integer artworkMovieId;
	private int listsCount;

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

	public Integer getArtworkMovieId() {
		return artworkMovieId;
	}

	public void setArtworkMovieId(Integer artworkMovieId) {
		this.artworkMovieId = artworkMovieId;
	}

	public int getListsCount() {
		return listsCount;
	}

	public void setListsCount(int listsCount) {
		this.listsCount = listsCount;
	}
}
