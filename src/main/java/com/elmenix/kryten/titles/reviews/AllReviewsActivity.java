/*
 * Shows every review of one title as a scrolling list and loads further pages as the user reaches
 * the bottom. onCreate reads the movie name and id from the intent, hooks a scroll listener and
 * requests page 1. fetchData waits 750 ms on the main looper before asking ReviewManager for a
 * page; on success it advances currentPage and hands the result to handleReviews, which updates
 * the counters and appends rows through addReviewsToDisplay. On each scroll,
 * detectScrollPositionAndFetchNextPage starts the next request only at the exact bottom, with no
 * request running and fewer reviews fetched than the total reported. isFinishedLoading is exposed
 * through hasFinishedLoading, the LoadingSpinnerActivity method.
 */
package com.elmenix.kryten.titles.reviews;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.activities.LoadingSpinnerActivity;
import com.elmenix.kryten.global.ui.reviews.FullReviewRow;
import com.elmenix.kryten.global.util.Kryten;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.client.ReviewManager;
import com.netflix.portal.model.reviews.ReviewItem;
import com.netflix.portal.model.reviews.ReviewsList;

import java.util.ArrayList;
import java.util.List;

public class AllReviewsActivity extends BaseReviewsActivity implements LoadingSpinnerActivity {

	private static final String TAG = "AllReviewsActivity";

	private ScrollView scrollView;
	private LinearLayout reviewRowsLayout;
	private Toast toast;
	private boolean isFinishedLoading;

	/**
	 * Pages loaded so far; it starts at 0, so the first request asks for page 1.
	 */
	private int currentPage;
	/**
	 * True from the moment fetchData is called until the callback returns, so scroll events in
	 * between cannot start a second request.
	 */
	private boolean isFetching;
	/**
	 * Total reported by the latest page, compared with numberOfReviewsFetched to decide whether
	 * more pages exist.
	 */
	private int numberOfReviewsAvailable;
	private int numberOfReviewsFetched;

	private String movieName;
	private Integer movieId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reviews_view_all);

		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setActionBarToShowBackButton();

		// Get reference to movie
		final Intent intent = getIntent();
		movieName = intent.getStringExtra("movieName");
		// A missing extra yields 0, which BaseReviewsActivity treats as no movie and so never
		// launches the write-review screen.
		movieId = intent.getIntExtra("movieId", 0);

		setActionBarToShowTitleText(movieName);

		reviewRowsLayout = findViewById(R.id.review_rows_layout);

		scrollView = findViewById(R.id.reviews_scroll_view);
		if (scrollView != null) {
			scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
				public void onScrollChanged() {
					detectScrollPositionAndFetchNextPage();
				}
			});
		}

		// Show loading spinner
		Kryten.showLoadingSpinner(this, 50, 0F, false);

		// Retrieve initial set of reviews
		fetchData(currentPage + 1);
	}

	protected void fetchData(int pageNumber) {
		isFetching = true;
		// isFetching is already true during this wait, so scrolling meanwhile cannot queue a
		// duplicate page.
		final int stallDuration = 750;  // brief delay before the request is made

		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override public void run() {
				Log.d(TAG, "Fetching reviews for page: " + pageNumber);
				ReviewManager.getInstance().getReviews(movieId, pageNumber, new PortalCallback<ReviewsList>() {
					@Override public void success(final ReviewsList reviewsList) {
						isFinishedLoading = true;
						isFetching = false;
						// Incremented before handleReviews so that page 1 is seen as currentPage
						// == 1 there and in addReviewsToDisplay.
						currentPage++;

						handleReviews(reviewsList);
					}

					// currentPage and the counters are left unchanged, so the next scroll to the
					// bottom asks for the same page again.
					@Override public void error(final PortalClientError portalClientError) {
						isFinishedLoading = true;
						isFetching = false;
						if (portalClientError instanceof PortalClientError.ServerDown) {
							Kryten.showOutageActivity();
						}
					}
				});
			}
		}, stallDuration);
	}

	@Override
	public boolean hasFinishedLoading() {
		return isFinishedLoading;
	}

	@Override
	public View getSpinnerModalRootView() {
		return findViewById(R.id.all_reviews_layout);
	}

	private void handleReviews(final ReviewsList reviewsList) {
		if (reviewsList != null) {
			List<ReviewItem> reviews = new ArrayList<>();
			if (currentPage == 1) {     // helpful reviews only shown on first page
				reviews.addAll(reviewsList.getHelpfulReviews());
			}
			reviews.addAll(reviewsList.getRecentReviews());

			// The total is overwritten by each page, while the fetched count accumulates and
			// includes page 1's helpful reviews, e.g. 3 helpful plus 10 recent gives fetched = 13.
			numberOfReviewsAvailable = reviewsList.getTotalReviewsCount();
			numberOfReviewsFetched += reviews.size();
			Log.d(TAG, "Reviews avail=" + numberOfReviewsAvailable + "; fetched=" + numberOfReviewsFetched);

			addReviewsToDisplay(reviews);
		}
	}

	private void addReviewsToDisplay(List<ReviewItem> reviews) {
		// Iterate the list of reviews
		final LayoutInflater inflater = getLayoutInflater();

		Log.d(TAG, "Displaying reviews for page number: " + currentPage);
		if (reviewRowsLayout != null) {
			if (currentPage > 1) {
				// Add divider between reviews page chunks
				inflater.inflate(R.layout.tdp_line_divider, reviewRowsLayout);
			}

			for (ReviewItem review : reviews) {
				// Inflated without attaching so the returned view is the row itself and can be
				// cast and set up before addView.
				FullReviewRow fullReviewRow = (FullReviewRow) getLayoutInflater().inflate(R.layout.review_row_full, reviewRowsLayout, false);
				fullReviewRow.init(review, null, false);
				fullReviewRow.setPadding(0, 16, 0, 16);

				// Add the review component
				reviewRowsLayout.addView(fullReviewRow);
				// Divides rows within one page; the divider between pages is added before the
				// first row when currentPage > 1.
				if (reviews.indexOf(review) != reviews.size() - 1) {
					// Do not add divider after last reviews chunk
					inflater.inflate(R.layout.tdp_line_divider, reviewRowsLayout);
				}
			}

			if (currentPage > 1) {
				// Offset scroll bar so that new reviews are seen
				if (scrollView != null) {
					Log.d(TAG, "Will offset scrollView");
					// Posted so it runs after the new rows are laid out; it scrolls by a third of
					// the visible height, e.g. 300 px for a 900 px view, so the first new reviews
					// come into sight.
					scrollView.post(new Runnable() {
						@Override
						public void run() {
							Log.d(TAG, "Did offset scrollView");
							scrollView.smoothScrollBy(0, scrollView.getHeight() / 3);
							isFinishedLoading = true;
							if (toast != null) {
								toast.cancel();
							}
						}
					});
				}
			}
		}
	}


	private void detectScrollPositionAndFetchNextPage() {
		final int scrollViewHeight = scrollView.getHeight();
		final int scrollViewContentHeight = scrollView.getChildAt(0).getHeight();
		// Zero only when scrolled exactly to the bottom, e.g. content 2400, view 900, scrollY 1500
		// gives 0.
		final int scrollDiff = (scrollViewContentHeight - scrollViewHeight) - scrollView.getScrollY();
		// Load next page of reviews only if there are more to load
		if (!isFetching && scrollDiff == 0 && numberOfReviewsAvailable > numberOfReviewsFetched) {
			Log.d(TAG, "Fetching more reviews");
			isFinishedLoading = false;
			Kryten.showLoadingSpinner(this, 50, 0.5F, false);
			fetchData(currentPage + 1);

			toast = Toast.makeText(this, "Loading more reviews...", Toast.LENGTH_LONG);
			toast.show();
		} else if (numberOfReviewsAvailable == numberOfReviewsFetched) {
			Log.d(TAG, "Reached end of reviews for this title");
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
