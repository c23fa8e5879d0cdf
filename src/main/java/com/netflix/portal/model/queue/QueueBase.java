/*
 * Extends MovieBase with the catalog and rating fields that queue and rental entries share, such
 * as parent and top-title ids, length, rating, year and disc or season text. One constructor
 * builds from a bare id, name and type name; the other also copies boxarts, strackId, history and
 * rentState from an existing MovieBase. JsonInclude NON_NULL drops unset wrapper fields from JSON,
 * while the primitive isValid is always written.
 */
package com.netflix.portal.model.queue;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.netflix.portal.model.movie.MovieBase;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class QueueBase extends MovieBase {
	private Integer parentId;
	private Integer topTitleId;
	private Integer length;
	private String mpaa;
	private Integer year;
	private Float aRating;
	private Float cRating;
	private Float prediction;
	private String discText;
	private String seasonText;
	private boolean isValid;

	public QueueBase() {
	}

	public QueueBase(int id, String name, String typename) {
		// typename must match a MovieBase.Type constant exactly; valueOf throws
		// IllegalArgumentException otherwise and NullPointerException for null. Boxarts start null
		// here.
		super(id, name, null, MovieBase.Type.valueOf(typename));
	}
	
	/**
	 * derivedMovie must be non-null, since its getters run inside the super call before anything
	 * else.
	 */
	public QueueBase(MovieBase derivedMovie, int id, String name, String typename) {
		super(id, name, derivedMovie.getBoxarts(), MovieBase.Type.valueOf(typename));
		super.setStrackId(derivedMovie.getStrackId());
		super.setHistory(derivedMovie.getHistory());
		super.setRentState(derivedMovie.getRentState());
	}

	/**
	 * @return the parentId
	 */
	public Integer getParentId() {
		return parentId;
	}

	/**
	 * @param parentId the parentId to set
	 */
	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	/**
	 * @return the topTitleId
	 */
	public Integer getTopTitleId() {
		return topTitleId;
	}

	/**
	 * @param topTitleId the topTitleId to set
	 */
	public void setTopTitleId(Integer topTitleId) {
		this.topTitleId = topTitleId;
	}

	public Integer getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
	
	public String getMpaa() {
		return mpaa;
	}

	public void setMpaa(String mpaa) {
		this.mpaa = mpaa;
	}

	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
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

	public String getDiscText() {
		return discText;
	}

	public void setDiscText(String discText) {
		this.discText = discText;
	}

	public String getSeasonText() {
		return seasonText;
	}

	public void setSeasonText(String seasonText) {
		this.seasonText = seasonText;
	}
	
	/**
	 * Jackson names this property valid, from isValid and setValid, which is the name QueueItem
	 * orders by.
	 */
	public boolean isValid() {
		return isValid;
	}

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}
}
