/*
 * Grid screen of recent releases. onCreate sets the title and calls fetchData, which requests page
 * 1 from MovieManager with the current sort and passes the MovieList to setMovies. A communication
 * error triggers one automatic retry through onRetry; any other error, or a failed retry, hides
 * the spinner and shows a dialog whose retry calls onRetry again. hasFinishedLoading and
 * getSpinnerModalRootView supply the loading state and the spinner's host view for
 * LoadingSpinnerActivity.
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
import com.netflix.portal.client.MovieManager.SortType;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.model.movie.MovieList;

public class NewReleasesActivity extends GridActivity implements RetryCallback, LoadingSpinnerActivity {
    protected static final String TAG = "NewReleasesActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarToShowTitleText(R.string.menu_new_releases_title);
        fetchData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkMenuItemById(R.id.nav_new_releases);
    }

    @Override
    protected void fetchData() {
        // Page 1 is requested; no other page is fetched here.
        MovieManager.getInstance().getRecentReleases(getSortType(), 1, new PortalCallback<MovieList>() {
            @Override
            public void success(MovieList movieList) {
                Log.d(TAG, "Got movie list; count=" + movieList.getMovies().size());
                setMovies(movieList);
            }

            @Override
            public void error(PortalClientError error) {
                Log.e(TAG, "Error getting movieList for New Releases. " + error.getMessage());
                // Only CommError is retried automatically, and only once, because onRetry's error
                // handler shows the dialog instead of retrying.
                if (error instanceof PortalClientError.CommError) {
                    // retry on communication error
                    onRetry();
                } else {
                    hideLoadingSpinner();
                    Utils.showAlertDialog(getSupportFragmentManager(), error, NewReleasesActivity.this);
                }
            }
        });

    }

    @Override
    public void onRetry() {
        SortType sortType = mSortType == SortType.NEWEST ? SortType.STREET_DATE : mSortType;
        // Repeats fetchData's request without the automatic retry. On error, this activity is
        // passed as the dialog's RetryCallback, so each further attempt comes from the user.
        MovieManager.getInstance().getRecentReleases(getSortType(), 1, new PortalCallback<MovieList>() {
            @Override
            public void success(MovieList movieList) {
                Log.d(TAG, "onRetry: Got movie list; count=" + movieList.getMovies().size());
                setMovies(movieList);
            }

            @Override
            public void error(PortalClientError error) {
                Log.e(TAG, "onRetry: Error getting movieList for New Releases. " + error.getMessage());
                hideLoadingSpinner();
                Utils.showAlertDialog(getSupportFragmentManager(), error, NewReleasesActivity.this);
            }
        });
    }

    private SortType getSortType() {
        // NEWEST is sent as STREET_DATE; every other sort type passes through unchanged.
        return mSortType == SortType.NEWEST ? SortType.STREET_DATE : mSortType;
    }

    @Override
    public boolean hasFinishedLoading() {
        // Reports the inherited isContentLoaded flag.
        return isContentLoaded;
    }

    @Override
    public View getSpinnerModalRootView() {
        // The spinner overlay is placed over the grid_layout view.
        return findViewById(R.id.grid_layout);
    }
}
