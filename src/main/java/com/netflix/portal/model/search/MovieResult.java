/*
 * Search result bean for a single title, typed MOVIES by its two-argument constructor, with
 * optional title type, box art, year, mpaa and length fields.
 */
package com.netflix.portal.model.search;

import com.netflix.portal.model.movie.Boxart;
import com.netflix.portal.model.movie.MovieBase;

import java.util.List;

/**
 * Search result of type MOVIES. The boxed fields stay null when unknown.
 */
public class MovieResult extends SearchResult {
	private MovieBase.Type type;
	private List<Boxart> boxarts;
	private Integer year;
	private String mpaa;
	private Integer length;

	public MovieResult() {
		super();
	}

	public MovieResult(int id, String name) {
		// Passes MOVIES as the result type to the superclass along with the id and name.
		super(id, name, ResultType.MOVIES);
	}

	public MovieBase.Type getType() {
		return type;
	}

	public void setType(MovieBase.Type type) {
		this.type = type;
	}

	public List<Boxart> getBoxarts() {
		return boxarts;
	}

	public void setBoxarts(List<Boxart> boxarts) {
		this.boxarts = boxarts;
	}

	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	public String getMpaa() {
		return mpaa;
	}

	public void setMpaa(String mpaa) {
		this.mpaa = mpaa;
	}

	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}
}
