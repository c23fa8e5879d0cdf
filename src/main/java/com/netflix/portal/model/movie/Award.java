/*
 * Describes one award entry: its name, year, the MovieBase it went to, and whether it was won. The
 * year and winner flag are boxed, so either may be null when never set.
 */
package com.netflix.portal.model.movie;

public class Award {

	private String awardName;
	
	private Integer awardYear;
	
	private MovieBase person;
	
	private Boolean isWinner;

	public Award() {}
	
	public Award(String awardName, Integer awardYear, MovieBase person, Boolean isWinner) {
		super();
		this.awardName = awardName;
		this.awardYear = awardYear;
		this.person = person;
		this.isWinner = isWinner;
	}

	public String getAwardName() {
		return awardName;
	}

	public Integer getAwardYear() {
		return awardYear;
	}

	public MovieBase getPerson() {
		return person;
	}

	/**
	 * Returns a Boolean, so a caller that unboxes it gets a NullPointerException when the flag was
	 * never set.
	 */
	public Boolean isWinner() {
		return isWinner;
	}

	public void setAwardName(String awardName) {
		this.awardName = awardName;
	}
	
	public void setAwardYear(Integer awardYear) {
		this.awardYear = awardYear;
	}
	
	public void setPerson(MovieBase person) {
		this.person = person;
	}
	
	public void setWinner(Boolean isWinner) {
		this.isWinner = isWinner;
	}
}
