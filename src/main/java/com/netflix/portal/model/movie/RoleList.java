/*
 * A MovieList whose type is "ROLE" whenever a constructor taking a name builds it, plus a
 * hasHeadshot flag that defaults to false.
 */
package com.netflix.portal.model.movie;

import java.util.List;

public class RoleList extends MovieList {
	private boolean hasHeadshot = false;

	public RoleList() {
	}

	public RoleList(String name) {
		super(name, "ROLE");
	}

	/**
	 * Constructors without a hasHeadshot argument keep the false default.
	 */
	public RoleList(String name, Integer id, List<MovieBase> movies) {
		super(name, "ROLE", id, movies);
	}

	public RoleList(String name, boolean hasHeadshot) {
		super(name, "ROLE");
		this.hasHeadshot = hasHeadshot;
	}

	public RoleList(String name, boolean hasHeadshot, Integer id, List<MovieBase> movies) {
		super(name, "ROLE", id, movies);
		this.hasHeadshot = hasHeadshot;
	}

	public boolean isHasHeadshot() {
		return hasHeadshot;
	}

	public void setHasHeadshot(boolean hasHeadshot) {
		this.hasHeadshot = hasHeadshot;
	}
}
