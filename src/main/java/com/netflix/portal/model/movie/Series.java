/*
 * Models a series as a Movie of type SERIES holding its discs, an optional explicit disc count and
 * History values keyed by Integer. The disc list starts empty so setDisc can append at once, while
 * setDiscs swaps in the caller's list itself.
 */
package com.netflix.portal.model.movie;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Series extends Movie {

	private Integer showId;
	private Integer numberOfDiscs;
	private List<Disc> discs = new ArrayList<Disc>();
	
	private Map<Integer,History> discHistories;
	
	public Series() {
	}
	
	public Series(int id, String name) {
		super(id, name, Type.SERIES);
	}

	public Integer getShowId() {
		return showId;
	}

	public void setShowId(Integer showId) {
		this.showId = showId;
	}

	/**
	 * Falls back to the list size until setNumberOfDiscs runs, e.g. 2 after two setDisc calls and
	 * no explicit count.
	 */
	public int getNumberOfDiscs() {
		return numberOfDiscs != null ? numberOfDiscs : discs.size();
	}
	
	public void setNumberOfDiscs(int numberOfDiscs) {
		this.numberOfDiscs = numberOfDiscs;
	}

	public List<Disc> getDiscs() {
		return discs;
	}

	public void setDiscs(List<Disc> discs) {
		this.discs = discs;
	}
		
	public void setDisc(Disc disc) {
		this.discs.add(disc);
	}

	public Map<Integer, History> getDiscHistories() {
		return discHistories;
	}

	public void setDiscHistories(Map<Integer, History> discHistories) {
		this.discHistories = discHistories;
	}
}
