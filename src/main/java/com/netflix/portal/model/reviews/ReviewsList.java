/*
 * Carries one page of reviews: the page number, a list of helpful reviews and a list of recent
 * reviews with their total counts, and a review identifier kept as text.
 */
package com.netflix.portal.model.reviews;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * With NON_NULL, Jackson leaves out null fields such as an unset review list or
 * reviewIdByCustomer, while the int counts and page number are always written, as 0 when never
 * set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ReviewsList {
	private int pageNumber;
	private String reviewIdByCustomer;
	private List<ReviewItem> helpfulReviews;
	private List<ReviewItem> recentReviews;
	private int totalReviewsCount;
	private int totalRecentReviewsCount;

	public int getTotalReviewsCount() {
		return totalReviewsCount;
	}

	public void setTotalReviewsCount(int totalReviewsCount) {
		this.totalReviewsCount = totalReviewsCount;
	}

	public int getTotalRecentReviewsCount() {
		return totalRecentReviewsCount;
	}

	public void setTotalRecentReviewsCount(int totalRecentReviewsCount) {
		this.totalRecentReviewsCount = totalRecentReviewsCount;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public List<ReviewItem> getHelpfulReviews() {
		return helpfulReviews;
	}

	public void setHelpfulReviews(List<ReviewItem> helpfulReviews) {
		this.helpfulReviews = helpfulReviews;
	}

	public List<ReviewItem> getRecentReviews() {
		return recentReviews;
	}

	public void setRecentReviews(List<ReviewItem> recentReviews) {
		this.recentReviews = recentReviews;
	}

	public String getReviewIdByCustomer() {
		return reviewIdByCustomer;
	}

	public void setReviewIdByCustomer(String reviewIdByCustomer) {
		this.reviewIdByCustomer = reviewIdByCustomer;
	}

}
