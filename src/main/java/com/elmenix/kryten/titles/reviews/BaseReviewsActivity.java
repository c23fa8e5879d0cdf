/*
 * Base for review screens that adds the reviews menu and, when its write-review item is chosen,
 * opens the write-review screen with the movie name and id each subclass returns from
 * getReviewMovieId and getReviewMovieName.
 */
package com.elmenix.kryten.titles.reviews;

import android.view.Menu;
import android.view.MenuItem;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.activities.DvdAppCompatActivity;
import com.elmenix.kryten.global.util.Reviews;

public abstract class BaseReviewsActivity extends DvdAppCompatActivity {

	private static final String TAG = "BaseReviewsActivity";

	public static final String INTENT_REVIEW_ID = "reviewId";
	public static final String INTENT_REVIEW_IS_NEW = "isUpdating";

	abstract Integer getReviewMovieId();
	abstract String getReviewMovieName();

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.reviews_menu_items, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// optionsItemClicked is set here, so while it stays true every later selection goes
		// straight to the superclass.
		if (!optionsItemClicked) {
			optionsItemClicked = true;
			final int itemId = item.getItemId();

			final Integer movieId = getReviewMovieId();
			final String movieName = getReviewMovieName();
			// A null or non-positive id, such as the 0 given for a missing extra, or a null name,
			// lets the item fall through to the superclass.
			if (movieId != null
					&& movieId > 0
					&& movieName != null
					&& itemId == R.id.write_review) {
				Reviews.launchWriteReviewActivity(getApplicationContext(), movieName, movieId);
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}
}
