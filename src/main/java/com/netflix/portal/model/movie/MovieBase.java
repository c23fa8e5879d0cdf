/*
 * Common base for title entries: id, name, boxart list, type, strackId, rental state and history,
 * with null fields left out of JSON output. Each constructor fills a different subset of these
 * fields and leaves the rest at their defaults: id is 0 and the others are null. rentState has no
 * constructor parameter and is set only through its setter.
 */
package com.netflix.portal.model.movie;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class MovieBase {
	/**
	 * Primitive, so an unset id is 0 and is still written despite NON_NULL.
	 */
	private int id;
	private String name;
	private List<Boxart> boxarts;
	/**
	 * Protected so that subclasses such as Movie can assign it directly in their constructors.
	 */
	protected Type type;
	private String strackId;
	private Movie.RentState rentState;
	private History history;

	public MovieBase() {
	}

	public MovieBase(final int id, final String name) {
		this.id = id;
		this.name = name;
	}

	public MovieBase(final int id, final String name, final Type type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public MovieBase(final int id, final List<Boxart> boxarts) {
		this.id = id;
		this.boxarts = boxarts;
	}

	public MovieBase(final int id, final String name, final List<Boxart> boxarts) {
		this.id = id;
		this.name = name;
		this.boxarts = boxarts;
	}

	public MovieBase(final int id, final String name, final List<Boxart> boxarts, final Type type) {
		this.id = id;
		this.name = name;
		this.boxarts = boxarts;
		this.type = type;
	}

	public MovieBase(final int id, final String name, final List<Boxart> boxarts, final Type type,
	                 final String strackId) {
		this.id = id;
		this.name = name;
		this.boxarts = boxarts;
		this.type = type;
		this.strackId = strackId;
	}

	public MovieBase(final int id, final String name, final List<Boxart> boxarts, final Type type,
	                 final String strackId, final History history) {
		this.id = id;
		this.name = name;
		this.boxarts = boxarts;
		this.type = type;
		this.strackId = strackId;
		this.history = history;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Boxart> getBoxarts() {
		return boxarts;
	}

	public void setBoxarts(List<Boxart> boxarts) {
		this.boxarts = boxarts;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getStrackId() {
		return strackId;
	}

	public void setStrackId(String strackId) {
		this.strackId = strackId;
	}

	public void setHistory(History history) {
		this.history = history;
	}

	public History getHistory() {
		return history;
	}

	public Movie.RentState getRentState() {
		return rentState;
	}

	public void setRentState(Movie.RentState rentState) {
		this.rentState = rentState;
	}

	/**
	 * Only STANDALONEDISC, SHOW, SERIES and SERIESDISC have entries in Movie's subtype list.
	 * UNKNOWN replaces an unrecognized name only when the mapper enables the default-enum-value
	 * feature.
	 */
	public static enum Type {
		STANDALONEDISC, SHOW, SERIES, SERIESDISC, BONUSDISC, MULTIDISC, @JsonEnumDefaultValue UNKNOWN
	}
}
