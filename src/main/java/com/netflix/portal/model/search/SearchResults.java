/*
 * Groups search results by type, one list per tab: setAllResult keeps the mixed list and sorts
 * each entry into its type's list. Only allResult is serialized, since Jackson ignores the
 * per-type getters, so the groupings are rebuilt when allResult is set again while reading.
 */
package com.netflix.portal.model.search;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class SearchResults {

	// set of results corresponding to each tab
	private List<GenreResult> genresResult = new ArrayList<GenreResult>();
	private List<AltGenreResult> altGenresResult = new ArrayList<AltGenreResult>();
	private List<PersonResult> peopleResult = new ArrayList<PersonResult>();
	private List<MovieResult> movieResult = new ArrayList<MovieResult>();
	private List<ShowResult> tvResult = new ArrayList<ShowResult>();
	private List<CollectionResult> collectionResult = new ArrayList<CollectionResult>();
	private List<SearchResult> allResult = new ArrayList<SearchResult>();

	@JsonIgnore
	public List<GenreResult> getGenresResult() {
		// Builds a new list with genres first and alternate genres after, so callers see both
		// kinds together; changes to it do not reach the stored lists.
		List<GenreResult> list = new ArrayList<GenreResult>();
		list.addAll(genresResult);
		list.addAll(altGenresResult);
		return list;
	}

	@JsonIgnore
	public List<PersonResult> getPeopleResult() {
		return peopleResult;
	}

	@JsonIgnore
	public List<MovieResult> getMovieResult() {
		return movieResult;
	}

	@JsonIgnore
	public List<ShowResult> getTvResult() {
		return tvResult;
	}
	
	@JsonIgnore
	public List<CollectionResult> getCollectionResult() {
		return collectionResult;
	}

	public List<SearchResult> getAllResult() {
		return allResult;
	}

	/**
	 * The per-type lists are appended to and never cleared, so a second call adds its entries on
	 * top of the first; a null argument throws NullPointerException in the loop.
	 */
	public void setAllResult(List<SearchResult> allResult) {
		this.allResult = allResult;
		for (SearchResult result : allResult) {

			// A null dataType throws NullPointerException here, and UNKNOWN falls to default and
			// stays only in allResult; each cast relies on dataType matching the object's class,
			// as the constructors and JsonSubTypes arrange.
			switch (result.getDataType()) {
			case MOVIES:
				this.movieResult.add((MovieResult) result);
				break;
			case GENRE:
				this.genresResult.add((GenreResult) result);
				break;
			case ALTGENRE:
				this.altGenresResult.add((AltGenreResult) result);
				break;
			case TV:
				this.tvResult.add((ShowResult) result);
				break;
			case PEOPLE:
				this.peopleResult.add((PersonResult) result);
				break;
			case COLLECTION:
				this.collectionResult.add((CollectionResult) result);
				break;
			default:
				break;

			}
		}
	}
}
