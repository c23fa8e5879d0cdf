/*
 * Shows a single review of a title. onCreate reads the movie name, movie id and review id from the
 * intent, then asks ReviewManager for that review. The success callback stores it with setReview
 * and then renders it into the layout's FullReviewRow with displayReview. The menu and the
 * write-review action come from BaseReviewsActivity, which reads the movie name and id kept here.
 */
package com.elmenix.kryten.titles.reviews;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.ui.reviews.FullReviewRow;
import com.elmenix.kryten.global.util.Kryten;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.client.ReviewManager;
import com.netflix.portal.model.reviews.ReviewItem;

public class ReadReviewActivity extends BaseReviewsActivity {

	private static final String TAG = "ReadReviewActivity";

	private String movieName;
	private Integer movieId;
	private ReviewItem review;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reviews_read_review);

		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setActionBarToShowBackButton();

		// Get reference to movie
		final Intent intent = getIntent();
		movieName = intent.getStringExtra("movieName");
		movieId = intent.getIntExtra("movieId", 0);

		setActionBarToShowTitleText(movieName);

		// Retrieve review using reviewId
		final String reviewId = intent.getStringExtra(INTENT_REVIEW_ID);
		// The request runs on every onCreate and its result arrives only through this callback, so
		// the row stays empty until success is called.
		ReviewManager.getInstance().getReview(reviewId, new PortalCallback<ReviewItem>() {
			@Override
			public void success(final ReviewItem reviewItem) {
				setReview(reviewItem);
				displayReview();
			}

			@Override
			public void error(final PortalClientError portalClientError) {
				Log.e(TAG, "Unable to get review for reviewId: " + reviewId);
				Log.e(TAG, portalClientError.getMessage());
				// Only ServerDown leaves this screen. Other errors are logged and reported with a short
				// message, and the row is never initialised.
				if (portalClientError instanceof PortalClientError.ServerDown) {
					Kryten.showOutageActivity();
				} else {
					Toast.makeText(ReadReviewActivity.this, "Unable to load review.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Must run before displayReview, which reads this field; displaying first would hand the row a
	 * null review.
	 */
	protected void setReview(final ReviewItem reviewItem) {
		this.review = reviewItem;
	}

	/**
	 * Does nothing if the layout has no review_row view.
	 */
	protected void displayReview() {
		final FullReviewRow fullReviewRow = findViewById(R.id.review_row);
		if (fullReviewRow != null) {
			fullReviewRow.init(review, null, false);
		}
	}

	@Override
	Integer getReviewMovieId() {
		return movieId;
	}

	@Override
	String getReviewMovieName() {
		return movieName;
	}
}
