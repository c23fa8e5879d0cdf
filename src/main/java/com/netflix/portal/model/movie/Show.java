/*
 * Models a show as a Movie of type SHOW whose seasons hold its discs, with an optional explicit
 * season count and History values keyed by Integer. Lookups walk the seasons list in order and
 * return the first id match, or null when nothing matches.
 */
package com.netflix.portal.model.movie;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Show extends Movie {
	private Integer numberOfSeasons;
	private List<Season> seasons = new ArrayList<Season>();
	
	private Map<Integer,History> discHistories;
	
	public Show() {
	}
	
	public Show(int id, String name) {
		super(id, name, Type.SHOW);
		// A show is its own parent, so parentId is set equal to its id.
		super.setParentId(id);
	}
	
	public List<Season> getSeasons() {
		return seasons;
	}

	public void setSeasons(List<Season> seasons) {
		this.seasons = seasons;
	}
	
	public void setSeason(Season season) {
		this.seasons.add(season);
	}
	
	/**
	 * Falls back to the list size until setNumberOfSeasons runs.
	 */
	public int getNumberOfSeasons() {
		return numberOfSeasons != null ? numberOfSeasons : seasons.size();
	}

	public void setNumberOfSeasons(int numberOfSeasons) {
		this.numberOfSeasons = numberOfSeasons;
	}

	public Map<Integer, History> getDiscHistories() {
		return discHistories;
	}

	public void setDiscHistories(Map<Integer, History> discHistories) {
		this.discHistories = discHistories;
	}
	
	/**
	 * JsonIgnore keeps these id lookups out of the JSON form.
	 */
	@JsonIgnore
	public Season getSeason(int id) {
		for (Season season : seasons) {
			if (season.getId() == id)
				return season;
		}
		return null;
	}
	
	@JsonIgnore
	public Disc getDisc(int id) {
		// Asks each season in list order, so if a disc id appears in two seasons the earlier
		// season's disc wins.
		for (Season season : seasons) {
			Disc disc = season.getDisc(id);
			if (disc != null)
				return disc;
		}
		return null;
	}
	
}
