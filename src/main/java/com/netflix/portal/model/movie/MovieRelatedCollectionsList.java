/*
 * A MovieList that also carries related collection ids and one related title, written after the
 * inherited properties.
 */
package com.netflix.portal.model.movie;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonPropertyOrder(value = {"id", "name", "type", "pageNum", "totalPages", "movies", "filterGroups", "collectionIds", "relatedMovie"})
public class MovieRelatedCollectionsList extends MovieList {
	private List<Integer> collectionIds;
	private MovieBase relatedMovie;

	public MovieRelatedCollectionsList() {
	}

	// super(name) reaches MovieList's single-String constructor, which stores the argument as the
	// list's type, leaves its name null and creates the empty movie list.
	public MovieRelatedCollectionsList(String name) {
		super(name);
		collectionIds = new ArrayList<Integer>();
	}

	public List<Integer> getCollectionIds() {
		return collectionIds;
	}

	// Appends instead of replacing, so it relies on the list created by the String constructor.
	public void setCollectionIds(List<Integer> collectionIds) {
		this.collectionIds.addAll(collectionIds);
	}

	public MovieBase getRelatedMovie() {
		return relatedMovie;
	}

	public void setRelatedMovie(MovieBase relatedMovie) {
		this.relatedMovie = relatedMovie;
	}
}
