/*
 * Base list of titles for JSON responses, carrying a name, type, optional id, page number, page
 * count and filter groups, with null fields omitted. The constructors chain through the
 * single-type constructor, which creates an empty movie list and sets both page fields to 1. Later
 * constructors may replace the list or the page values. addMovie and addMovies append to whatever
 * list is held, so they need a non-null list, which the no-argument constructor does not provide.
 */
package com.netflix.portal.model.movie;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonPropertyOrder(value = {"id", "name", "type", "pageNum", "totalPages", "movies", "filterGroups"})
public class MovieList {
	private List<MovieBase> movies;
	protected String type;
	protected String name;
	protected Integer pageNum;
	protected Integer totalPages;
	private Integer id;
	private List<? extends FilterGroup> filterGroups;

	public MovieList() {
	}

	public MovieList(final String type) {
		movies = new ArrayList<>();
		this.type = type;
		pageNum = totalPages = 1;
	}

	public MovieList(final String name, final String type) {
		this(type);
		this.name = name;
		pageNum = totalPages = 1;
	}

	public MovieList(final String name, final String type, final Integer id) {
		this(name, type);
		this.id = id;
		pageNum = totalPages = 1;
	}

	// Replaces the empty list made by this(type) with the caller's list; only the reference is
	// stored, so later addMovie calls add into the caller's list.
	public MovieList(final String name, final String type, final List<MovieBase> movies) {
		this(type);
		this.name = name;
		this.movies = movies;
		pageNum = totalPages = 1;
	}

	public MovieList(final String name, final String type, final Integer id, final List<MovieBase> movies) {
		this(name, type, id);
		this.movies = movies;
		pageNum = totalPages = 1;
	}

	// The page values given here overwrite the 1s set by the chained constructor, and they may be
	// null.
	public MovieList(final String name, final String type, final List<MovieBase> movies, final Integer pageNum,
	                 final Integer totalPages) {
		this(name, type, movies);
		this.pageNum = pageNum;
		this.totalPages = totalPages;
	}

	public MovieList(final String name, final String type, final Integer id, final List<MovieBase> movies, final Integer pageNum,
	                 final Integer totalPages) {
		this(name, type, id, movies);
		this.pageNum = pageNum;
		this.totalPages = totalPages;
	}

	public MovieList(final String name, final String type, final Integer id, final List<MovieBase> movies, final Integer pageNum,
	                 final Integer totalPages, final List<FilterGroup> filterGroups) {
		this(name, type, id, movies);
		this.pageNum = pageNum;
		this.totalPages = totalPages;
		this.filterGroups = filterGroups;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getId() {
		return id;
	}

	public List<MovieBase> getMovies() {
		return movies;
	}

	public void setMovies(List<MovieBase> movies) {
		this.movies = movies;
	}

	public void addMovie(final MovieBase movie) {
		movies.add(movie);
	}

	// Adds every element of the given list in order; a null argument or a null held list throws
	// NullPointerException.
	public void addMovies(final List<MovieBase> movie) {
		movies.addAll(movie);
	}

	public Integer getPageNum() {
		return pageNum;
	}

	public void setPageNum(Integer pageNum) {
		this.pageNum = pageNum;
	}

	public Integer getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(Integer totalPages) {
		this.totalPages = totalPages;
	}

	public String getType() {
		return type;
	}

	public List<? extends FilterGroup> getFilterGroups() {
		return filterGroups;
	}

	public void setFilterGroups(List<? extends FilterGroup> filterGroups) {
		this.filterGroups = filterGroups;
	}
}
