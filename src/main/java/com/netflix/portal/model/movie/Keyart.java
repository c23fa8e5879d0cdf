package com.netflix.portal.model.movie;

/**
 * A title whose key art can be shown on the welcome screen.
 */
public class Keyart {
	private int movieId;
	private String title;

	public int getMovieId() {
		return movieId;
	}

	public void setMovieId(int movieId) {
		this.movieId = movieId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
