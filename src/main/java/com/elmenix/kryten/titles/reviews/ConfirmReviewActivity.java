/*
 * Confirms that a review was submitted and offers a Done action to return to the title. onCreate
 * reads the movie name, id, type and the isUpdating flag from the intent and rewrites the
 * confirmation text. Done routes to the movie detail screen, the show detail screen or home
 * depending on movieType, passing the movie id on.
 */
package com.elmenix.kryten.titles.reviews;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elmenix.kryten.HomeActivity;
import com.elmenix.kryten.R;
import com.elmenix.kryten.global.activities.DvdAppCompatActivity;
import com.elmenix.kryten.titles.MovieDetailActivity;
import com.elmenix.kryten.titles.ShowDetailActivity;

public class ConfirmReviewActivity extends DvdAppCompatActivity {

	public static final String INTENT_MOVIE_TYPE = "movieType";

	private Integer movieId;
	private String movieType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reviews_confirm_review);

		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		final Intent intent = getIntent();
		final String movieName = intent.getStringExtra("movieName");
		setActionBarToShowTitleText(movieName);

		// A missing extra gives 0, and that 0 is still passed on by goBackToTDPActivity.
		movieId = intent.getIntExtra("movieId", 0);
		movieType = intent.getStringExtra(INTENT_MOVIE_TYPE);
		final boolean isNewReview = intent.getBooleanExtra(BaseReviewsActivity.INTENT_REVIEW_IS_NEW, false);

		// Tweak confirmation message depending if this is expected to update display or not
		final TextView reviewConfirmationView = findViewById(R.id.confirm_review_text);
		if (reviewConfirmationView != null) {
			final String originalMessage = reviewConfirmationView.getText().toString();
			// Every "%s" in the layout text is replaced with the chosen word; text without a
			// placeholder is shown unchanged.
			final String updateText = isNewReview ? "displayed" : "updated";

			final String newMessage = originalMessage.replace("%s", updateText);
			reviewConfirmationView.setText(newMessage);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu_item, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (!optionsItemClicked) {
			optionsItemClicked = true;
			final int itemId = item.getItemId();
			// Only the done button is handled here; any other item, or any selection after the
			// first, goes to the superclass.
			if (itemId == R.id.done_button) {
				goBackToTDPActivity();
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	private void goBackToTDPActivity() {
		Intent intent;
		// Any type other than "movie" or "show", including a missing one, returns to HomeActivity.
		if ("movie".equals(movieType)) {
			intent = new Intent(this, MovieDetailActivity.class);
		} else if ("show".equals(movieType)) {
			intent = new Intent(this, ShowDetailActivity.class);
		} else {
			intent = new Intent(this, HomeActivity.class);
		}
		intent.putExtra("movieId", movieId);
		// If the target is already in the task, the activities above it, such as the review
		// screens, are finished rather than a new copy being stacked on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
