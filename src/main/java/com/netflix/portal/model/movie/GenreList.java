/*
 * Bean wrapping the primary genre list; the list stays null until set.
 */
package com.netflix.portal.model.movie;

import java.util.List;

/**
 * The primary genres.
 */
public class GenreList {
	private List<Genre> genres;

	public List<Genre> getGenres() {
		return genres;
	}

	public void setGenres(List<Genre> genres) {
		this.genres = genres;
	}
}
