/*
 * Fills an unsorted grid with the portal's top-100 movie list, requested once from onCreate. A
 * communication error triggers one retry through onRetry. Any other error, or a failed retry,
 * hides the spinner and shows an alert dialog that gets this activity as its retry callback.
 */
package com.elmenix.kryten;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.elmenix.kryten.global.activities.GridActivity;
import com.elmenix.kryten.global.activities.LoadingSpinnerActivity;
import com.elmenix.kryten.global.dialogs.RetryCallback;
import com.elmenix.kryten.global.dialogs.Utils;
import com.netflix.portal.client.MovieManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.model.movie.MovieList;

public class Top100Activity extends GridActivity implements RetryCallback, LoadingSpinnerActivity {

    protected static final String TAG = "Top100Activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so it is already true while the base class's onCreate runs.
        disableSorting = true;
        super.onCreate(savedInstanceState);
        // Set the title on the toolbar
        setActionBarToShowTitleText(R.string.menu_top_100_title);

        // Now, send the portal client request to get Top 100
        fetchData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Check top 100 menu item
        checkMenuItemById(R.id.nav_top_100);
    }

    @Override
    protected void fetchData() {

        MovieManager.getInstance().getTop100(new PortalCallback<MovieList>() {
            @Override
            public void success(MovieList movieList) {
                // The logged count is the size of the list that is passed unchanged to setMovies.
                Log.d(TAG, "Got movie list; count=" + movieList.getMovies().size());
                setMovies(movieList);
            }

            @Override
            public void error(PortalClientError error){
                Log.e(TAG, "Error getting movieList for Top 100. " + error.getMessage());
                // Only communication errors get the automatic retry, and onRetry never retries
                // itself, so a fetch makes at most two requests before the dialog appears.
                if (error instanceof PortalClientError.CommError) {
                    Top100Activity.this.onRetry();
                } else {
                    hideLoadingSpinner();
                    Utils.showAlertDialog(getSupportFragmentManager(), error, Top100Activity.this);
                }
            }
        });
    }

    @Override
    public void onRetry() {
        MovieManager.getInstance().getTop100(new PortalCallback<MovieList>() {
            @Override
            public void success(MovieList movieList) {
                Log.d(TAG, "onRetry: Got movie list; count=" + movieList.getMovies().size());
                setMovies(movieList);
            }

            @Override
            public void error(PortalClientError error){
                Log.e(TAG, "onRetry: Error getting movieList for Top 100. " + error.getMessage());
                // There is no automatic retry here. The dialog is given this activity as its
                // RetryCallback.
                hideLoadingSpinner();
                Utils.showAlertDialog(getSupportFragmentManager(), error, Top100Activity.this);
            }
        });
    }

    @Override
    public boolean hasFinishedLoading() {
        // Reports the grid base class's isContentLoaded flag.
        return isContentLoaded;
    }

    @Override
    public View getSpinnerModalRootView() {
        // Returns the grid layout as the root view for the spinner modal.
        return findViewById(R.id.grid_layout);
    }
}
