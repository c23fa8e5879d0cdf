/*
 * Shows the closed-captioned titles in the inherited grid, built like the audio description screen
 * but calling getClosedCaptionTitles. onCreate sets a resource title and calls fetchData; success
 * passes the MovieList to setMovies, a first CommError triggers one onRetry, and other failures
 * hide the spinner and show an alert. hasFinishedLoading and getSpinnerModalRootView answer from
 * the isContentLoaded flag and the grid_layout view.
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

public class ClosedCaptionsActivity extends GridActivity implements RetryCallback, LoadingSpinnerActivity {
    protected static final String TAG = "ClosedCaptionsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title goes first, so it is in place before the request returns.
        setActionBarToShowTitleText(R.string.menu_cc_title);
        fetchData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks its own navigation entry (the closed captions item, id -1) each time the screen
        // returns to the foreground.
        checkMenuItemById(-1);
    }

    @Override
    protected void fetchData() {
        // The fixed first and third arguments are repeated in onRetry, so both calls ask for the
        // same list in the current sort order.
        MovieManager.getInstance().getClosedCaptionTitles(-1, mSortType,
                true,
                new PortalCallback<MovieList>() {
                    public void success(MovieList movieList) {
                        Log.d(TAG, "Got movie list; count=" + movieList.getMovies().size());
                        setMovies(movieList);
                    }

                    public void error(PortalClientError err) {
                        Log.e(TAG, "Error getting movieList for Closed Captions. " + err.getMessage());

                        // A CommError gets one automatic attempt through onRetry; other errors
                        // stop here.
                        if (err instanceof PortalClientError.CommError) {
                            onRetry();
                        } else {
                            hideLoadingSpinner();
                            Utils.showAlertDialog(getSupportFragmentManager(), err, ClosedCaptionsActivity.this);
                        }
                    }
                });
    }

    /**
     * Any error from this call goes straight to the alert, so fetchData triggers at most two
     * requests in a row.
     */
    @Override
    public void onRetry() {
        MovieManager.getInstance().getClosedCaptionTitles(-1, mSortType,
                true,
                new PortalCallback<MovieList>() {
                    public void success(MovieList movieList) {
                        Log.d(TAG, "onRetry: Got movie list; count=" + movieList.getMovies().size());
                        setMovies(movieList);
                    }

                    public void error(PortalClientError err) {
                        Log.e(TAG, "onRetry: Error getting movieList for Closed Captions. " + err.getMessage());
                        hideLoadingSpinner();
                        Utils.showAlertDialog(getSupportFragmentManager(), err, ClosedCaptionsActivity.this);
                    }
                });
    }

    @Override
    public boolean hasFinishedLoading() {
        // Mirrors the inherited flag; nothing in this class changes it.
        return this.isContentLoaded;
    }

    @Override
    public View getSpinnerModalRootView() {
        return findViewById(R.id.grid_layout);
    }
}
