/*
 * A row view that shows a shortened review: its star rating, its text cut to four lines with an
 * ellipsis, and a spoiler tag. init stores the review and movie in protected fields, then fills
 * the starbar, the text and the tag from them. Subclasses can override setReviewText and the
 * displayReviewText hook, and FullReviewRow overrides setReviewText. When the row is clickable and
 * its context is an AppCompatActivity, a tap opens ReadReviewActivity with the review id and, if a
 * movie is given, the movie's id and name.
 */
package com.elmenix.kryten.global.ui.reviews;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.ui.OnOneClickListener;
import com.elmenix.kryten.global.ui.starbar.IndicatorStarbar;
import com.elmenix.kryten.global.util.Kryten;
import com.elmenix.kryten.global.util.Reviews;
import com.elmenix.kryten.titles.reviews.ReadReviewActivity;
import com.netflix.portal.model.movie.Movie;
import com.netflix.portal.model.reviews.ReviewItem;

public class PreviewReviewRow extends LinearLayout {
    private static final String TAG = "PreviewReviewRow";
    /**
     * Set by init and replaced by FullReviewRow after a successful vote. It stays null until init
     * receives a non-null review.
     */
    protected ReviewItem review;
    protected Movie movie;

    protected IndicatorStarbar starbar;
    protected TextView spoilerTag;

    public PreviewReviewRow(Context context) {
        super(context);
    }

    public PreviewReviewRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewReviewRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(ReviewItem review, Movie movie, boolean isClickable) {
        if (review != null) {
            this.review = review;
            this.movie = movie;
            final String reviewId = review.getReviewId();

            setupStarbar();
            setReviewText();
            setIsSpoiler();

            // The intent is built once here, so its extras are fixed at init time and reused for
            // every tap.
            if (isClickable) {
                Context context = getContext();
                // With any other context type the row stays unclickable even when isClickable is
                // true.
                if (context instanceof AppCompatActivity) {
                    setClickable(true);
                    final AppCompatActivity activity = (AppCompatActivity)context;
                    final Intent intent = new Intent(activity, ReadReviewActivity.class);
                    intent.putExtra("reviewId", reviewId);
                    if (movie != null) {
                        intent.putExtra("movieId", movie.getId());
                        intent.putExtra("movieName", movie.getName());
                    }

                    setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            Kryten.redirectToActivity(activity, intent, false);
                        }
                    });
                }
            }

        }
        else {
            // Only a null review reaches this branch. A null movie is accepted and just leaves out
            // the movie extras.
            Log.e(TAG, "Unable to create review row; review is null or movie is null");
        }
    }

    private void setIsSpoiler() {
        spoilerTag = findViewById(R.id.spoiler_tag);
        if (review != null && spoilerTag != null) {
            // The tag is only ever made visible, never hidden here, so a non-spoiler row keeps the
            // layout's own visibility.
            if (review.isHasSpoiler()) {
                spoilerTag.setVisibility(VISIBLE);
            }
        }
    }

    private void setupStarbar() {
        starbar = findViewById(R.id.indicator_starbar);
        if (review != null && starbar != null) {
            // The review's rating is passed as the prediction, with no customer rating, so
            // IndicatorStarbar takes its predicted branch (partial fill, red stars). No movie or
            // queue item is set on the starbar here.
            starbar.setRatingsForDisplay(review.getRating(), null);
        }
    }

    protected void setReviewText() {
        TextView reviewText = this.findViewById(R.id.review_text);
        if (review != null && reviewText != null) {
            reviewText.setMaxLines(4);
            reviewText.setLineSpacing(0f, 1.1f);
            reviewText.setEllipsize(TextUtils.TruncateAt.END);
            displayReviewText(reviewText, Reviews.cleanReviewText(review.getText()));
        }
    }

    /**
     * Hook that subclasses can override to change how the cleaned text is put into the view.
     */
    protected void displayReviewText(TextView reviewText, String text) {
        reviewText.setText(text);
    }
}
