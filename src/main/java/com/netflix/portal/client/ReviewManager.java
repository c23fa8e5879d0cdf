package com.netflix.portal.client;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.netflix.portal.model.reviews.ReviewError;
import com.netflix.portal.model.reviews.ReviewItem;
import com.netflix.portal.model.reviews.ReviewsList;

import java.util.List;

/**
 * Singleton front for review calls, each passed to PortalClient. The ReviewCallback overloads also
 * hand back review errors parsed from the failure body.
 */
public class ReviewManager {
    /**
     * Built eagerly when the class loads, so PortalClient.getInstance() must already work by then.
     */
    private static final ReviewManager instance = new ReviewManager();

    private final PortalClient client;
    private final ObjectMapper objectMapper;

    private ReviewManager() {
        this.client = PortalClient.getInstance();

        client.getConfigNonReloading();

        // Create and configure object mapper
        this.objectMapper = new ObjectMapper();
        // Fields in error JSON that ReviewError does not declare are ignored rather than failing
        // the whole parse.
        this.objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Access the singleton instance of the review manager.
     */
    public static ReviewManager getInstance() {
        return instance;
    }

    /**
     * Get user reviews.
     *
     * @param page the page number
     * @param pageSize number of movie reviews per page
     * @return user reviews
     */
    public ReviewsList getReviews(final int page, final int pageSize) {
        return this.client.getReviews(page, pageSize);
    }

    /**
     * Get user reviews.
     *
     * @param page the page number
     * @param pageSize number of movie reviews per page
     * @param callback callback for the result
     */
    public void getReviews(final int page, final int pageSize, final PortalCallback<ReviewsList> callback) {
        this.client.getReviews(page, pageSize, callback);
    }

    /**
     * Get a user review.
     *
     * @param reviewId The review ID
     * @return a user review
     */
    public ReviewItem getReview(final String reviewId) {
        return this.client.getReview(reviewId);
    }

    /**
     * Get a user review.
     *
     * @param reviewId The review ID
     * @param callback callback for the result
     */
    public void getReview(final String reviewId, final PortalCallback<ReviewItem> callback) {
        this.client.getReview(reviewId, callback);
    }

    /**
     * Create a user review.
     *
     * @param itemId The item ID to write the review for
     * @param rating The item rating
     * @param text The review text
     * @param allowSpoilers true if the review contains spoilers; false otherwise
     * @return created review
     */
    public ReviewItem createReview(final int itemId, final float rating, final String text, final boolean allowSpoilers) {
        return this.client.createReview(itemId, rating, text, allowSpoilers);
    }

    /**
     * Create a user review.
     *
     * @param itemId The item ID to write the review for
     * @param rating The item rating
     * @param text The review text
     * @param allowSpoilers true if the review contains spoilers; false otherwise
     * @param callback callback for the result
     */
    public void createReview(final int itemId, final float rating, final String text, final boolean allowSpoilers,
            final PortalCallback<ReviewItem> callback) {
        // Failures reach the callback as a bare PortalClientError. The ReviewCallback overload
        // adds parsed review errors.
        this.client.createReview(itemId, rating, text, allowSpoilers, callback);
    }

    /**
     * Create a user review.
     *
     * @param itemId The item ID to write the review for
     * @param rating The item rating
     * @param text The review text
     * @param allowSpoilers true if the review contains spoilers; false otherwise
     * @param callback callback for the result
     */
    public void createReview(final int itemId, final float rating, final String text, final boolean allowSpoilers,
            final ReviewCallback<ReviewItem> callback) {
        // Adapts the PortalCallback to the ReviewCallback. Success passes straight through; on
        // error the body is parsed for review errors.
        this.client.createReview(itemId, rating, text, allowSpoilers, new PortalCallback<ReviewItem>() {

            @Override
            public void success(final ReviewItem item) {
                callback.success(item);
            }

            @Override
            public void error(final PortalClientError e) {
                // The errors list is null whenever the body holds no parseable list.
                callback.error(e, getReviewErrors(e.getErrorBody()));
            }
        });
    }

    /**
     * Update a user review.
     *
     * @param reviewId The ID of the review to update
     * @param rating The item rating
     * @param text The review text
     * @param allowSpoilers true if the review contains spoilers; false otherwise
     * @return updated review
     */
    public ReviewItem updateReview(final String reviewId, final float rating, final String text, final boolean allowSpoilers) {
        return this.client.updateReview(reviewId, rating, text, allowSpoilers);
    }

    /**
     * Update a user review.
     *
     * @param reviewId The ID of the review to update
     * @param rating The item rating
     * @param text The review text
     * @param allowSpoilers true if the review contains spoilers; false otherwise
     * @param callback callback for the result
     */
    public void updateReview(final String reviewId, final float rating, final String text, final boolean allowSpoilers, final PortalCallback<ReviewItem> callback) {
        // Failures reach the callback unparsed, as in the PortalCallback form of createReview.
        this.client.updateReview(reviewId, rating, text, allowSpoilers, callback);
    }

    /**
     * Update a user review.
     *
     * @param reviewId The ID of the review to update
     * @param rating The item rating
     * @param text The review text
     * @param allowSpoilers true if the review contains spoilers; false otherwise
     * @param callback callback for the result
     */
    public void updateReview(final String reviewId, final float rating, final String text, final boolean allowSpoilers,
            final ReviewCallback<ReviewItem> callback) {
        // Same adaptation as createReview: success passes through and errors carry the parsed
        // list.
        this.client.updateReview(reviewId, rating, text, allowSpoilers, new PortalCallback<ReviewItem>() {

            @Override
            public void success(final ReviewItem item) {
                callback.success(item);
            }

            @Override
            public void error(final PortalClientError e) {
                callback.error(e, getReviewErrors(e.getErrorBody()));
            }
        });
    }

    /**
     * Deletes a user review.
     *
     * @param reviewId The ID of the review to delete
     */
    public void deleteReview(final String reviewId) {
        this.client.deleteReview(reviewId);
    }

    /**
     * Deletes a user review.
     *
     * @param reviewId The ID of the review to delete
     * @param callback callback for the result
     */
    public void deleteReview(final String reviewId, final PortalCallback<Void> callback) {
        this.client.deleteReview(reviewId, callback);
    }

    /**
     * Add a review vote.
     *
     * @param reviewId the review ID to vote on
     * @param useful whether the review item was useful
     * @return updated review
     */
    public ReviewItem addReviewVote(final String reviewId, final Boolean useful) {
        // useful is boxed, so a null vote passes through to the client unchanged.
        return this.client.addReviewVote(reviewId, useful);
    }

    /**
     * Add a review vote.
     *
     * @param reviewId the review ID to vote on
     * @param useful whether the review item was useful
     * @param callback callback for the result
     */
    public void addReviewVote(final String reviewId, final Boolean useful, final PortalCallback<ReviewItem> callback) {
        this.client.addReviewVote(reviewId, useful, callback);
    }

    /**
     * Add a review abuse report.
     *
     * @param reviewId the review ID to report
     * @param reason why the review should be flagged
     */
    public void setReviewFlags(final String reviewId, final String reason) {
        this.client.setReviewFlags(reviewId, reason);
    }

    /**
     * Add a review abuse report.
     *
     * @param reviewId the review ID to report
     * @param reason why the review should be flagged
     * @param callback callback for the result
     */
    public void setReviewFlags(final String reviewId, final String reason, final PortalCallback<Void> callback) {
        this.client.setReviewFlags(reviewId, reason, callback);
    }

    /**
     * Parses text from the first "[" to the end as a JSON list of ReviewError, and only when
     * something comes before that bracket. For "Invalid: [{...}]" only "[{...}]" is read. A null
     * body, no bracket or bad JSON all give null.
     */
    private List<ReviewError> getReviewErrors(final String errorBody) {
        List<ReviewError> reviewErrors = null;
        try {
            final int index = errorBody.indexOf("[");
            if (index > 0) {
                final String json = errorBody.substring(index);
                reviewErrors = this.objectMapper.readValue(json, new TypeReference<List<ReviewError>>() {
                });
            }
        } catch (final Exception e) {
            // Unparseable error bodies yield no review errors
        }
        return reviewErrors;
    }
}
