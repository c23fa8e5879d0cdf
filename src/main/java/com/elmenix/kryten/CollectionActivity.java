/*
 * Shows one grid tile per movie collection, each drawn from the collection's artwork movie.
 * fetchData asks MovieManager for the collection list; on success setCollections starts
 * LoadMoviesTask, which resolves each artwork movie on a background thread and then, back on the
 * UI thread, appends the tiles to mKeyarts, rebuilds the adapter and layout manager and marks
 * content loaded. calculateGridColumns picks the column count from the screen width before any
 * adapter exists. hasRetried limits fetchData and onRetry, which call each other, to one automatic
 * retry.
 */
package com.elmenix.kryten;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elmenix.kryten.global.activities.GridActivity;
import com.elmenix.kryten.global.activities.LoadingSpinnerActivity;
import com.elmenix.kryten.global.dialogs.RetryCallback;
import com.elmenix.kryten.global.dialogs.Utils;
import com.elmenix.kryten.global.ui.KeyartGridRecyclerViewAdapter;
import com.elmenix.kryten.global.ui.KeyartWithTitle;
import com.netflix.portal.client.MovieManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.client.PortalClientException;
import com.netflix.portal.model.movie.Movie;
import com.netflix.portal.model.movie.MovieCollectionInfo;
import com.netflix.portal.model.movie.MovieCollectionList;

import java.util.ArrayList;

public class CollectionActivity extends GridActivity implements RetryCallback, LoadingSpinnerActivity {
    public final static String INTENT_COLLECTION_ID = "collectionId";
    public final static String INTENT_COLLECTION_NAME = "collectionName";
    public final static String INTENT_COLLECTION_TITLE = "collectionTitle";

    protected static final String TAG = "CollectionActivity";
    /**
     * Lets the anonymous callback and the inner task pass this activity as the Context for
     * GridLayoutManager.
     */
    private CollectionActivity mCollectionActivity;

    /**
     * Backs every adapter this class creates; the background task writes to its own list, and
     * items reach this one only in onPostExecute.
     */
    private ArrayList<KeyartWithTitle> mKeyarts = new ArrayList<KeyartWithTitle>();
    protected GridLayoutManager collectionGridLayoutManager;
    private KeyartGridRecyclerViewAdapter mKeyartGridRecyclerViewAdapter;
    /**
     * Set on the first CommError and not cleared anywhere in this class, so each activity instance
     * retries by itself at most once.
     */
    private boolean hasRetried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Disable sorting in collection view
        disableSorting = true;
        mCollectionActivity = this;
        // Looked up before fetchData, since the success callback and onPostExecute both skip grid
        // setup when it is null.
        boxshotRecyclerView = findViewById(R.id.boxshot_grid_recycler_view);
        // Sets gridColumns, which every adapter and GridLayoutManager below reads.
        calculateGridColumns();

        // Attempt retry on fail
        mRetryCallback = this;

        setActionBarToShowTitleText(R.string.menu_collection);
        fetchData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkMenuItemById(R.id.nav_collection);
    }

    @Override
    protected void fetchData() {
        // first get the movie collection
        MovieManager.getInstance().getCollectionList(
                new PortalCallback<MovieCollectionList>() {
                    public void success(MovieCollectionList collectionList) {
                        Log.d(TAG, "Got collection list; count=" + collectionList.getCollections().size());
                        // Has an effect only if the title set from the resource in onCreate left
                        // the action bar empty.
                        setTitleIfNotSet("Collections");
                        setCollections(collectionList);

                        // Runs before LoadMoviesTask has copied its results into mKeyarts.
                        // onPostExecute replaces this adapter once loading ends.
                        if (boxshotRecyclerView != null) {
                            mKeyartGridRecyclerViewAdapter = new KeyartGridRecyclerViewAdapter(mKeyarts, gridColumns);
                            collectionGridLayoutManager = new GridLayoutManager(mCollectionActivity, gridColumns);
                            boxshotRecyclerView.setLayoutManager(collectionGridLayoutManager);
                            boxshotRecyclerView.setAdapter(mKeyartGridRecyclerViewAdapter);
                        }
                    }

                    public void error(PortalClientError err) {
                        // onRetry here calls fetchData again, so only the first CommError retries
                        // by itself; later errors end loading and show the alert, as on the genre
                        // screens.
                        Log.e(TAG, "Error getting collectionList. " + err.getMessage());

                        if (err instanceof PortalClientError.CommError && !hasRetried) {
                            hasRetried = true;
                            onRetry();
                        }
                        else {
                            hideLoadingSpinner();
                            Utils.showAlertDialog(getSupportFragmentManager(), err, CollectionActivity.this);
                        }
                    }
                });
    }

    /**
     * Null and empty both count as unset; any other title is left as it is.
     */
    protected void setTitleIfNotSet(String title) {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            if (ab.getTitle() == null || ab.getTitle().equals("")) {
                setActionBarToShowTitleText(title);
            }
        }
    }

    /**
     * Given a list of collections, iterate over all collections, and use the ID of
     * the artwork movie to fill the gallery list
     * @param collectionList
     */
    protected void setCollections(MovieCollectionList collectionList) {
        // Do the job in background thread
        isContentLoaded = false;
        // hasFinishedLoading reports false from here until onPostExecute sets the flag back.
        new CollectionActivity.LoadMoviesTask().execute(collectionList);
    }

    /**
     * Results go into mLoaded, owned by this task, and are copied into mKeyarts only in
     * onPostExecute on the UI thread, so the background loop does not touch the shared list.
     */
    private class LoadMoviesTask extends AsyncTask<MovieCollectionList, Void, Void> {
        private final ArrayList<KeyartWithTitle> mLoaded = new ArrayList<KeyartWithTitle>();
        protected Void doInBackground(MovieCollectionList... params) {
            for (MovieCollectionList collectionList : params) {
                for (MovieCollectionInfo collection : collectionList.getCollections()) {
                    try {
                        // A collection without an artwork movie id is skipped, a null movie is
                        // only logged, and a PortalClientException drops just that collection.
                        // Example: of three collections where the second has no artwork id, two
                        // tiles are made.
                        if (collection.getArtworkMovieId() != null) {
                            int movieId = collection.getArtworkMovieId();
                            // getMovie returns the movie directly instead of through a callback,
                            // which is why this loop runs in doInBackground.
                            Movie movie = MovieManager.getInstance().getMovie(movieId);
                            if (movie != null) {
                                // Add movies and titles
                                mLoaded.add(new KeyartWithTitle(
                                        movie, collection.getName(), collection.getTitle(), collection.getListsCount()));
                            } else {
                                Log.d(TAG, "movie returns null");
                            }
                        }
                    } catch (PortalClientException e) {
                        Log.d(TAG, e.getLocalizedMessage());
                    }
                }
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            // Appends the loaded tiles, then wraps the whole list in a new adapter with the
            // current gridColumns.
            mKeyarts.addAll(mLoaded);
            if (boxshotRecyclerView != null) {
                mKeyartGridRecyclerViewAdapter = new KeyartGridRecyclerViewAdapter(mKeyarts, gridColumns);
                collectionGridLayoutManager = new GridLayoutManager(mCollectionActivity, gridColumns);
                boxshotRecyclerView.setLayoutManager(collectionGridLayoutManager);
                boxshotRecyclerView.setAdapter(mKeyartGridRecyclerViewAdapter);
            } else {
                Log.d(TAG, "boxshotRecyclerView == null");
            }

            // Set last, so the flag turns true only after the adapter is attached, or after the
            // null view has been logged.
            isContentLoaded = true;
        }
    }

    @Override
    protected void calculateGridColumns() {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);

        // Dividing the width in pixels by density gives dp: 2560 px at density 2.0 is 1280 dp, so
        // three columns; 1080 px at 2.625 is about 411 dp, so two.
        float pixelsPerDp = displayMetrics.density;
        float screenWidthInDp = size.x / pixelsPerDp;

        // Narrower screens get two columns:
        if (screenWidthInDp < 1000) {
            gridColumns = 2;
        }
        // Wider screens get three:
        else {
            gridColumns = 3;
        }
    }

    /**
     * Called when retrying to load movie collection to display to the gallery
     */
    @Override
    public void onRetry() {
        // Reached from fetchData's first CommError with hasRetried already true, so a failure
        // during this reload goes to the alert instead of retrying.
        mRetryCallback = this;
        setActionBarToShowTitleText(R.string.menu_collection);
        fetchData();
    }

    @Override
    public boolean hasFinishedLoading() {
        return this.isContentLoaded;
    }

    @Override
    public View getSpinnerModalRootView() {
        return findViewById(R.id.grid_layout);
    }
}
