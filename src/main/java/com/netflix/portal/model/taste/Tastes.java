/*
 * Wraps the list of top-level taste categories, each of which may nest further subcategories.
 */
package com.netflix.portal.model.taste;

import java.util.List;

public class Tastes {

	/**
	 * The toplevel categories
	 */
	private List<TasteCategory> groups;

	public List<TasteCategory> getGroups() {
		return groups;
	}

	public void setGroups(List<TasteCategory> groups) {
		this.groups = groups;
	}
}
