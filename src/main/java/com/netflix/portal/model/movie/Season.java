package com.netflix.portal.model.movie;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

/**
 * A season of a show: a series held in the show's season list, with a link back to its show.
 * Read as a plain bean inside a show, whatever its type field says.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class Season extends Series {
	private Show show;
	private String displayOverride;

	public Season() {
	}

	public Season(int id, String name) {
		super(id, name);
	}

	@JsonIgnore
	public void setShow(Show show) {
		this.show = show;
	}

	public String getDisplayOverride() {
		return displayOverride;
	}

	public void setDisplayOverride(String displayOverride) {
		this.displayOverride = displayOverride;
	}

	/**
	 * Returns the disc of this season with a matching id, or null if there is none.
	 */
	@JsonIgnore
	public Disc getDisc(int id) {
		for (Disc disc : getDiscs()) {
			if (disc.getId() == id)
				return disc;
		}
		return null;
	}

	@JsonIgnore
	public List<FormatInfo> getFormats() {
		return getFormat();
	}

	@JsonIgnore
	public int getNumOfDiscs() {
		return getNumberOfDiscs();
	}

	/** Seasons are the same season when their ids are, as a show fetched again holds new copies. */
	@Override
	public boolean equals(Object o) {
		return o instanceof Season && ((Season) o).getId() == getId();
	}

	@Override
	public int hashCode() {
		return getId();
	}
}
