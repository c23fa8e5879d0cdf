/*
 * Carries one user's view of a title: two ratings, a prediction, a rating count and a list of
 * similar titles. Every constructor sets numRatings to 0, and the no-arg and id-only ones also
 * fill both ratings and the prediction with -1 and similars with an empty list.
 */
package com.netflix.portal.model.movie;

import java.util.Collections;
import java.util.List;

public class UserMovieInfo {
	private Integer id;
	private Float aRating;
	private Float cRating;
	private Float prediction;
	private Integer numRatings;
	private List<MovieBase> similars;

	public UserMovieInfo() {
		// Collections.emptyList is immutable, so adding to similars on a default-built object
		// throws UnsupportedOperationException until setSimilars replaces the list.
		this(0, -1f, -1f, -1f, Collections.<MovieBase> emptyList());
	}
	
	public UserMovieInfo(int id) {
		this.id = id;
		this.aRating = -1f;
		this.cRating = -1f;
		this.prediction = -1f;
		this.numRatings = 0;
		this.similars = Collections.<MovieBase> emptyList();
	}

	/**
	 * Values are stored as passed, so null ratings or a null similars list are kept.
	 */
	public UserMovieInfo(Integer id, Float aRating, Float cRating, Float prediction, List<MovieBase> similars) {
		super();
		this.id = id;
		this.aRating = aRating;
		this.cRating = cRating;
		this.prediction = prediction;
		this.numRatings = 0;
		this.similars = similars;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Float getaRating() {
		return aRating;
	}

	public void setaRating(Float aRating) {
		this.aRating = aRating;
	}

	public Float getcRating() {
		return cRating;
	}

	public void setcRating(Float cRating) {
		this.cRating = cRating;
	}

	public Float getPrediction() {
		return prediction;
	}

	public void setPrediction(Float prediction) {
		this.prediction = prediction;
	}

	public List<MovieBase> getSimilars() {
		return similars;
	}

	public void setSimilars(List<MovieBase> similars) {
		this.similars = similars;
	}
	
	public Integer getNumRatings() {
		return numRatings;
	}
	
	public void setNumRatings(Integer numRatings) {
		this.numRatings = numRatings;
	}
}
