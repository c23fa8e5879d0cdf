package com.netflix.portal.model.taste;

import java.util.List;

public class Tastes {

	/**
	 * The toplevel categories
	 */
	private List<TasteGroup> groups;

	public List<TasteGroup> getGroups() {
		return groups;
	}

	/**
	 * Stores the given list itself, so later changes to it show through.
	 */
	public void setGroups(List<TasteGroup> groups) {
		this.groups = groups;
	}
}
