/*
 * A genre that is also a MovieBase and holds child genres. getGenres hands back a new list sorted
 * by name and leaves the stored order untouched.
 */
package com.netflix.portal.model.movie;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class Genre extends MovieBase {

	private List<Genre> subGenres = new ArrayList<>();
	public Genre() {
	}
	
	public Genre(int id, String name, List<Genre> subGenres) {
		super(id,name);
		this.subGenres = subGenres;
	}
	
	public void addGenre(Genre g) {
		subGenres.add(g);
	}
	
	public List<Genre> getGenres() {
		// A null list gives null; a child with a null name makes the sort throw a
		// NullPointerException.
		return subGenres != null ? subGenres.stream().sorted(Comparator.comparing(Genre::getName)).collect(Collectors.toList()) : null;
	}

	public void setGenres(List<Genre> subGenres) {
		this.subGenres = subGenres;
	}
}
