/*
 * Plain data holder for one taste category, which can nest child categories of its own type to
 * form a tree and may carry a preference and a list of example movie numbers.
 */
package com.netflix.portal.model.taste;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * Null fields are left out of the JSON, so a category with no preference or examples is written
 * with only its id, name and any subcategories.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TasteCategory {

	private int id;
	private String name;
	private List<TasteCategory> subCategories;
	private TastePreference preference;
	private List<Integer> exampleMovies;

	public TasteCategory(){}

	public TasteCategory(int id, String name, List<TasteCategory> subCategories) {
		setId(id);
		setName(name);
		setSubCategories(subCategories);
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

	public List<TasteCategory> getSubCategories() {
		return subCategories;
	}

	public void setSubCategories(List<TasteCategory> subCategories) {
		this.subCategories = subCategories;
	}

	public TastePreference getPreference() {
		return preference;
	}

	public void setPreference(TastePreference preference) {
		this.preference = preference;
	}

	public List<Integer> getExampleMovies() {
		return exampleMovies;
	}

	public void setExampleMovies(List<Integer> exampleMovies) {
		this.exampleMovies = exampleMovies;
	}
}
