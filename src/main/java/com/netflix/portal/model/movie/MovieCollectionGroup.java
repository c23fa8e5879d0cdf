/*
 * A MovieList that also records whether the group is rentable and whether it contains a show; both
 * primitive flags default to false and are placed before the movies in JSON output.
 */
package com.netflix.portal.model.movie;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonPropertyOrder(value = {"id", "name", "type", "pageNum", "totalPages", "rentable", "containsShow", "movies", "filterGroups"})
public class MovieCollectionGroup extends MovieList {
	private boolean rentable;
	private boolean containsShow;

	public MovieCollectionGroup() {
	}

	// Goes through MovieList's name-type-movies constructor, so pageNum and totalPages start at 1.
	public MovieCollectionGroup(final String name, final String type, final List<MovieBase> movies, final boolean rentable,
	                            final boolean containsShow) {
		super(name, type, movies);
		this.rentable = rentable;
		this.containsShow = containsShow;
	}

	public boolean isRentable() {
		return rentable;
	}

	public void setRentable(boolean rentable) {
		this.rentable = rentable;
	}

	public boolean isContainsShow() {
		return containsShow;
	}

	public void setContainsShow(boolean containsShow) {
		this.containsShow = containsShow;
	}
}
