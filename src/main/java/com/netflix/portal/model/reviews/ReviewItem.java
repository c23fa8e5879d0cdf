/*
 * Mutable bean for one member review with its text, optional rating, helpful counts and the
 * viewer's vote. Identity rests on the review id alone, so sets and list lookups treat two copies
 * with the same id as one review.
 */
package com.netflix.portal.model.reviews;

/**
 * One member review of a title. Two items are equal when they have the same review id.
 */
public class ReviewItem {

	public enum Vote {
		HELPFUL, NOT_HELPFUL, NOT_VOTE
	}

	private String reviewId;
	private String text;
	private boolean hasSpoiler;
	/**
	 * Boxed, so a review without a rating keeps null instead of 0.
	 */
	private Float rating;
	private int helpfulCount;
	private int notHelpfulCount;
	private boolean isCustomerReview;
	private Vote helpfulVote;

	public String getReviewId() {
		return reviewId;
	}

	public void setReviewId(String reviewId) {
		this.reviewId = reviewId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isHasSpoiler() {
		return hasSpoiler;
	}

	public void setHasSpoiler(boolean hasSpoiler) {
		this.hasSpoiler = hasSpoiler;
	}

	public Float getRating() {
		return rating;
	}

	public void setRating(Float rating) {
		this.rating = rating;
	}

	public int getHelpfulCount() {
		return helpfulCount;
	}

	public void setHelpfulCount(int helpfulCount) {
		this.helpfulCount = helpfulCount;
	}

	public int getNotHelpfulCount() {
		return notHelpfulCount;
	}

	public void setNotHelpfulCount(int notHelpfulCount) {
		this.notHelpfulCount = notHelpfulCount;
	}

	public boolean getIsCustomerReview() {
		return isCustomerReview;
	}

	public void setIsCustomerReview(boolean isCustomerReview) {
		this.isCustomerReview = isCustomerReview;
	}

	public Vote getHelpfulVote() {
		return helpfulVote;
	}

	public void setHelpfulVote(Vote helpfulVote) {
		this.helpfulVote = helpfulVote;
	}

	@Override
	public boolean equals(Object o) {
		// Only the review id is compared, so text, counts and vote may differ between equal items;
		// an item whose id is null matches no other item.
		return o instanceof ReviewItem && reviewId != null && reviewId.equals(((ReviewItem) o).reviewId);
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which stays consistent with equals comparing only the id.
		return reviewId != null ? reviewId.hashCode() : 0;
	}
}
