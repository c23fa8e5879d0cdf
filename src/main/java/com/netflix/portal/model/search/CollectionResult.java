/*
 * A search result for a collection, adding a list id, name, description, artwork movie id and
 * lists count to the common search fields.
 */
package com.netflix.portal.model.search;

public class CollectionResult extends SearchResult {
	private int collectionListId;
	private String collectionName;
	private String description;
	private int artworkMovieId;	
	private int listsCount;
	
	public CollectionResult() {
		super();
	} 
	
	/**
	 * The id goes both to the inherited id and to collectionListId, and the comment argument
	 * becomes the inherited name while collectionName is kept separately; the type is fixed to
	 * COLLECTION, whereas the no-arg constructor leaves it null until set.
	 */
	public CollectionResult(int id, String comment, String collectionName) {

		super(id, comment, ResultType.COLLECTION);
		setCollectionListId(id);
		setCollectionName(collectionName);
	}
	
	
	public int getCollectionListId() {
		return collectionListId;
	}
	public void setCollectionListId(int collectionListId) {
		this.collectionListId = collectionListId;
	}
	public String getCollectionName() {
		return collectionName;
	}
	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public int getArtworkMovieId() {
		return artworkMovieId;
	}

	public void setArtworkMovieId(int artworkMovieId) {
		this.artworkMovieId = artworkMovieId;
	}

	public int getListsCount() {
		return listsCount;
	}

	public void setListsCount(int listsCount) {
		this.listsCount = listsCount;
	}
	
	
	
	
}
