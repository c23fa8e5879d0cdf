package com.netflix.portal.model.movie;

import java.util.List;

/**
 * A page made of several movie lists, such as the member home rows.
 */
public class MoviePage {
	private List<MovieList> groups;

	public List<MovieList> getGroups() {
		return groups;
	}

	public void setGroups(List<MovieList> groups) {
		this.groups = groups;
	}
}
