/*
 * Review helpers for title screens. They choose up to three preview reviews, inflate the preview
 * and full review row views, normalize review text, and start the screen for writing a review. The
 * row factories inflate their layouts without attaching them, so the caller adds the returned row
 * to its parent.
 */
package com.elmenix.kryten.global.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.ui.reviews.FullReviewRow;
import com.elmenix.kryten.global.ui.reviews.PreviewReviewRow;
import com.elmenix.kryten.titles.reviews.WriteReviewActivity;
import com.netflix.portal.model.movie.Movie;
import com.netflix.portal.model.reviews.ReviewItem;
import com.netflix.portal.model.reviews.ReviewsList;

import java.util.ArrayList;
import java.util.List;

public class Reviews {
    private static final String TAG = "util.Reviews";
    /**
     * Limit applied only when topping up with recent reviews; helpful reviews are never cut down
     * to it.
     */
    private static final int MAX_PREVIEW_REVIEWS = 3;
    public static final int MAX_PREVIEW_LINES = 4;

    /**
     * All helpful reviews are kept, then recent reviews not already present, compared with equals,
     * fill the list up to three in their given order. For example, one helpful review H and recent
     * reviews [H, A, B, C] give [H, A, B].
     */
    public static List<ReviewItem> getPreviewReviews(ReviewsList reviews) {
        List<ReviewItem> previewReviews = new ArrayList<>();

        List<ReviewItem> helpfulReviews = reviews.getHelpfulReviews();
        List<ReviewItem> recentReviews = reviews.getRecentReviews();

        if (helpfulReviews != null) {
            previewReviews.addAll(helpfulReviews);
        }

        int fillToGet = MAX_PREVIEW_REVIEWS - previewReviews.size();
        int added = 0;
        if (fillToGet > 0 && recentReviews != null) {
            for (ReviewItem recentReview : recentReviews) {
                if (!previewReviews.contains(recentReview) && added < fillToGet) {
                    previewReviews.add(recentReview);
                    added++;
                }
            }
        }
        return previewReviews;
    }

    public static PreviewReviewRow createPreviewReviewRow(ReviewItem review, Movie movie, LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false, so parent only supplies layout parameters; the cast requires the
        // layout's root view to be a PreviewReviewRow.
        PreviewReviewRow previewReviewRow = (PreviewReviewRow) inflater.inflate(R.layout.review_row_preview, parent, false);

        // A null row is logged and returned as null, so callers must check the result.
        if (previewReviewRow != null) {
            previewReviewRow.init(review, movie, true);
        }
        else {
            Log.d(TAG, "previewReviewRow is null for some reason, worth investigating...");
        }

        return previewReviewRow;
    }

    public static FullReviewRow createFullReviewRow(ReviewItem review, Movie movie, LayoutInflater inflater, ViewGroup parent) {
        // Same flow as createPreviewReviewRow but with the full review layout, whose root view
        // must be a FullReviewRow.
        FullReviewRow fullReviewRow = (FullReviewRow) inflater.inflate(R.layout.review_row_full, parent, false);

        if (fullReviewRow != null) {
            fullReviewRow.init(review, movie, true);
        }
        else {
            Log.d(TAG, "previewReviewRow is null for some reason, worth investigating...");
        }

        return fullReviewRow;
    }

    public static String cleanReviewText(String reviewText) {
        // Collapses each run of whitespace, line breaks included, into one space and trims the
        // ends; "Great\n\n  film " becomes "Great film".
        String cleanText = reviewText.replaceAll("\\s+", " ");
        cleanText = cleanText.trim();
        return cleanText;
    }

    public static void launchWriteReviewActivity(Context context, String movieName, Integer movieId) {
        Log.d(TAG, "Launch WriteReview activity");

        // The id and name travel as extras under the keys "movieId" and "movieName".
        Intent reviewIntent = new Intent(context, WriteReviewActivity.class);
        reviewIntent.putExtra("movieId", movieId);
        reviewIntent.putExtra("movieName", movieName);

        Kryten.redirectToActivity(context, reviewIntent, false);
    }
}
