package com.netflix.portal.model.movie;

import java.util.ArrayList;
import java.util.List;

/**
 * The titles shown in the billboard carousel. The list is never null.
 */
public class Billboards {
	private List<Movie> movies = new ArrayList<Movie>();

	public List<Movie> getMovies() {
		return movies;
	}

	public void setMovies(List<Movie> movies) {
		this.movies = movies != null ? movies : new ArrayList<Movie>();
	}
}
