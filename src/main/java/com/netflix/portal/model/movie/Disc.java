package com.netflix.portal.model.movie;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * One disc of a season or series. Read as a plain bean inside a season's disc list; the links
 * back to the show and season are set after reading and kept out of JSON.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class Disc extends Movie {
	private Integer showId;
	private Integer seasonId;
	private Show show;
	private Season season;

	public Disc() {
	}

	public Disc(int id, String name) {
		super(id, name);
	}

	public Integer getShowId() {
		return showId;
	}

	public void setShowId(Integer showId) {
		this.showId = showId;
	}

	public Integer getSeasonId() {
		return seasonId;
	}

	public void setSeasonId(Integer seasonId) {
		this.seasonId = seasonId;
	}

	@JsonIgnore
	public void setShow(Show show) {
		this.show = show;
	}

	@JsonIgnore
	public void setSeason(Season season) {
		this.season = season;
	}
}
