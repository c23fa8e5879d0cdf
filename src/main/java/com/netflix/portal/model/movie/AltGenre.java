package com.netflix.portal.model.movie;

/**
 * A mood or alternative genre of a title.
 */
public class AltGenre {
	private int altGenreId;
	private String name;

	public int getAltGenreId() {
		return altGenreId;
	}

	public void setAltGenreId(int altGenreId) {
		this.altGenreId = altGenreId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
