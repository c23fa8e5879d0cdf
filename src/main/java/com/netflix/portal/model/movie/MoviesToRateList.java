/*
 * A MovieList with a fixed name and type for titles offered for rating, plus a count of titles
 * already rated, placed before the page fields in JSON.
 */
package com.netflix.portal.model.movie;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonPropertyOrder(value = {"id", "name", "type", "numMoviesRated", "pageNum", "totalPages", "movies", "filterGroups"})
public class MoviesToRateList extends MovieList {
	private int numMoviesRated;

	public MoviesToRateList() {
	}

	public MoviesToRateList(List<MovieBase> movies, int numMoviesRated) {
		super("Movies to rate", "MOVIES_TO_RATE", movies);
		this.numMoviesRated = numMoviesRated;
	}

	public int getNumMoviesRated() {
		return numMoviesRated;
	}

	public void setNumMoviesRated(int numMoviesRated) {
		this.numMoviesRated = numMoviesRated;
	}
}
