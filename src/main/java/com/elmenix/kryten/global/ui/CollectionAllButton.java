package com.elmenix.kryten.global.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.util.TitleActionButtons;
import com.netflix.portal.client.PortalClientException;
import com.netflix.portal.client.QueueManager;
import com.netflix.portal.model.movie.Movie;
import com.netflix.portal.model.movie.MovieBase;
import com.netflix.portal.model.movie.MovieCollectionPage;
import com.netflix.portal.model.movie.MovieList;
import com.netflix.portal.model.queue.QueueItem;
import com.netflix.portal.model.queue.ShippedRentalItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one action for a whole movie collection, based on whether every title is already at home
 * or in the active or saved queue.
 */
public class CollectionAllButton extends FrameLayout {

	private MovieCollectionPage mMovieCollection;
	private ImageView icon;
	private TextView buttonTextView;
	private Movie.RentState collectionRentState;
	private List<Integer> atHomeMovies = new ArrayList<Integer>();
	private List<Integer> activeQueueMovies = new ArrayList<Integer>();
	private List<Integer> savedQueueMovies = new ArrayList<Integer>();
	private String groupName;
	private boolean isEnabled = true;

	private static final String TAG = "CollectionAllButton";

	public CollectionAllButton(Context context) {
		super(context);
	}

	public CollectionAllButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CollectionAllButton(Context context, AttributeSet attrs,
							   int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void setMovieCollection(MovieCollectionPage movieCollection, String groupName) {
		mMovieCollection = movieCollection;
		this.groupName = groupName;
	}

	/**
	 * Must run after the child views are inflated, because setIcon and the text update need these
	 * views.
	 */
	public void configure() {
		buttonTextView = findViewById(R.id.all_discs_textview);
		icon = findViewById(R.id.all_discs_icon);
	}

	public void configure(MovieCollectionPage collection) {
		setMovieCollection(collection, null);
		configure();
		refresh();
	}

	public void configure(MovieCollectionPage collection, String groupName) {
		setMovieCollection(collection, groupName);
		configure();
		refresh();
	}

	/**
	 * Clears any group name, so the state is worked out from the first group.
	 */
	public void refresh(MovieCollectionPage collection) {
		setMovieCollection(collection, null);
		refresh();
	}

	public void refresh() {
		updateTextAndIcon();
	}

	/**
	 * Only sets the flag read by isEnabledForAction; the view's own enabled state does not change.
	 */
	public void disable() {
		isEnabled = false;
	}

	public void enable() {
		isEnabled = true;
	}

	public boolean isEnabledForAction() {
		return isEnabled;
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	/**
	 * INVISIBLE keeps the button's layout space.
	 */
	public void hide() {
		setVisibility(View.INVISIBLE);
	}

	/**
	 * Does nothing until a collection has been set.
	 */
	protected void updateTextAndIcon() {
		if (mMovieCollection != null) {
			new SetRentStateAsyncTask().execute();
		}
	}

	/**
	 * Requires configure() to have found the icon view first.
	 */
	protected void setIcon(int resourceId) {
		// set icon
		icon.setImageDrawable(ContextCompat.getDrawable(getContext(), resourceId));
	}

	/**
	 * These are the fields themselves, and each refresh replaces them with new lists.
	 */
	public List<Integer> getActiveMovies() {
		return activeQueueMovies;
	}

	public List<Integer> getSavedMovies() {
		return savedQueueMovies;
	}

	public List<Integer> getAtHomeTitles() {
		return atHomeMovies;
	}

	/**
	 * Returns null until a background lookup has finished, and starts that lookup on a null call,
	 * so the first caller gets null and later callers get the result.
	 */
	public Movie.RentState getRentState() {
		if (collectionRentState == null) {
			new SetRentStateAsyncTask().execute();
		}

		return collectionRentState;
	}

	public String getGroupName() {
		return groupName;
	}

	public class SetRentStateAsyncTask extends AsyncTask<Void, Void, Void> {
		private boolean fetchFailed = false;

		@Override
		protected Void doInBackground(Void... urls) {

			// get the IDs of movies that are at home or in the queue
			try {
				// Each list is filled into a new instance, and the fields are replaced only after
				// every fetch succeeds. If a fetch throws, all lists keep their previous contents.
				List<Integer> newAtHomeMovies = new ArrayList<Integer>();
				List<ShippedRentalItem> atHomeItems = QueueManager.getInstance().getAtHomeQueue(true);

				for (ShippedRentalItem item : atHomeItems) {
					newAtHomeMovies.add(item.getId());
				}

				List<Integer> newSavedQueueMovies = new ArrayList<Integer>();
				List<QueueItem> savedItems = QueueManager.getInstance().getSavedQueue(true);

				for (QueueItem item : savedItems) {
					newSavedQueueMovies.add(item.getId());
				}

				List<Integer> newActiveQueueMovies = new ArrayList<Integer>();
				List<QueueItem> activeItems = QueueManager.getInstance().getActiveQueue(true);

				for (QueueItem item : activeItems) {
					newActiveQueueMovies.add(item.getId());
				}

				atHomeMovies = newAtHomeMovies;
				savedQueueMovies = newSavedQueueMovies;
				activeQueueMovies = newActiveQueueMovies;
			} catch (PortalClientException e) {
				fetchFailed = true;
				Log.d(TAG, e.getLocalizedMessage());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			if (fetchFailed) {
				return;
			}

			// get the rent state of this group (we only care about the primary group)
			List<MovieList> lists = mMovieCollection.getGroups();

			// get the "All" group
			MovieList primaryGroup = lists.get(0);

			// if we have a group name then grab that list instead of the All list
			if (groupName != null) {
				// Names match case-insensitively and the first match wins. With no match, the
				// first group stays selected.
				for (MovieList list : lists) {
					if (groupName.equalsIgnoreCase(list.getName())) {
						primaryGroup = list;
						break;
					}
				}
			}

			// assume all items in this group are either in queue or at home; we'll
			// disprove this assumption as needed
			collectionRentState = Movie.RentState.IN_QUEUE;

			// An empty group leaves the state at IN_QUEUE. One title missing from all three lists
			// is enough to make it RENT.
			for (MovieBase movie : primaryGroup.getMovies()) {
				int id = movie.getId();

				// this movie is not in active queue, saved queue, or at home,
				// so the collection can still be added
				if (!activeQueueMovies.contains(new Integer(id)) &&
						!savedQueueMovies.contains(new Integer(id)) &&
						!atHomeMovies.contains(new Integer(id))) {
					collectionRentState = Movie.RentState.RENT;
					break;
				}
			}

			Log.d(TAG, "== rentState = " + collectionRentState);

			// nothing to update without a rent state or the button views
			if (collectionRentState == null ||
					buttonTextView == null ||
					icon == null) {
				return;
			}

			// make sure we're visible
			show();

			// update the text on the button based on the collection state
			switch (collectionRentState) {
				case AT_HOME:
					buttonTextView.setText(TitleActionButtons.ActionString.get(TitleActionButtons.ActionKey.AT_HOME_TEXT, true));
					setIcon(R.drawable.title_action_button_inqueue_24dp);
					break;
				case IN_QUEUE:
					buttonTextView.setText(TitleActionButtons.ActionString.get(TitleActionButtons.ActionKey.IN_QUEUE_TEXT, true));
					setIcon(R.drawable.title_action_button_inqueue_24dp);
					break;
				case RENT:
					buttonTextView.setText(TitleActionButtons.ActionString.get(TitleActionButtons.ActionKey.ADD_TEXT, true));
					setIcon(R.drawable.title_action_button_add_24dp);
					break;
				case SAVED:
					buttonTextView.setText(TitleActionButtons.ActionString.get(TitleActionButtons.ActionKey.SAVED_TEXT, true));
					setIcon(R.drawable.title_action_button_inqueue_24dp);
					break;
				case SAVE:
					buttonTextView.setText(TitleActionButtons.ActionString.get(TitleActionButtons.ActionKey.SAVE_TEXT, true));
					setIcon(R.drawable.title_action_button_add_24dp);
					break;
				case UNAVAILABLE:
					buttonTextView.setText(TitleActionButtons.ActionString.get(TitleActionButtons.ActionKey.UNAVAILABLE_TEXT, true));
					setIcon(R.drawable.title_action_button_unavailable_24dp);
					break;
				default:
					break;
			}
		}
	}
}
