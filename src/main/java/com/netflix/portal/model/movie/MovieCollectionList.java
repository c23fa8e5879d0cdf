/*
 * Holds collection info records and pages through them when they are read. getCollections returns
 * one page's slice and, as a side effect, updates pageNum and totalPages. Because of this,
 * getTotalPages reports 0 until getCollections has actually paged the list.
 */
package com.netflix.portal.model.movie;

import java.util.Collections;
import java.util.List;

public class MovieCollectionList {
	private List<MovieCollectionInfo> collections;
	private int pageNum;
	private int totalPages;
	private int maxPerPage;

	public MovieCollectionList() {
	}

	public MovieCollectionList(List<MovieCollectionInfo> collections) {
		this.collections = collections;
	}

	/**
	 * Takes no page count; totalPages is worked out later, inside getCollections.
	 */
	public MovieCollectionList(List<MovieCollectionInfo> collections, int pageNum, int maxPerPage) {
		this.collections = collections;
		this.pageNum = pageNum;
		this.maxPerPage = maxPerPage;
	}

	/**
	 * Example: with 25 items, maxPerPage 10 and pageNum 3, totalPages becomes 3 and the indices 20
	 * to 30 are clipped to 25, so items 20 to 24 are returned; pageNum 7 is first lowered to 3.
	 * With exactly maxPerPage items, paging still runs and gives one page. The result is a subList
	 * view backed by the stored list.
	 */
	public List<MovieCollectionInfo> getCollections() {
		if (collections == null)
			return Collections.emptyList();
		else {
			if (pageNum < 1)
				return collections; // invalid page number
			if (maxPerPage < 1)
				return collections; // invalid maxPerPage

			int collectionsSize = collections.size();
			if (collectionsSize < maxPerPage)
				return collections; // this page contains all the content

			totalPages = (int) Math.ceil(collectionsSize / (double) maxPerPage);
			if (pageNum > totalPages)
				pageNum = totalPages; // invalid page number
			int firstIndex = (pageNum - 1) * maxPerPage;
			int lastIndex = firstIndex + maxPerPage;
			if (lastIndex > collectionsSize)
				lastIndex = collectionsSize;

			return collections.subList(firstIndex, lastIndex);
		}
	}

	public void setCollections(List<MovieCollectionInfo> collections) {
		this.collections = collections;
	}

	public int getPageNum() {
		return pageNum;
	}

	public int getTotalPages() {
		return totalPages;
	}
}
