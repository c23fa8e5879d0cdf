/*
 * Shows the first page of popular movies in the inherited grid, titled from a string resource and
 * sorted by the grid's current sort type. This class calls fetchData only from onCreate, so
 * resuming the screen does not refetch. A communication error leads to exactly one automatic
 * onRetry attempt. Any other error, or a failure of that retry, hides the spinner and shows an
 * alert dialog that is given this activity as its retry callback.
 */
package com.elmenix.kryten;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.elmenix.kryten.global.activities.GridActivity;
import com.elmenix.kryten.global.activities.LoadingSpinnerActivity;
import com.elmenix.kryten.global.dialogs.RetryCallback;
import com.netflix.portal.client.MovieManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.model.movie.MovieList;

public class PopularMoviesActivity extends GridActivity implements RetryCallback, LoadingSpinnerActivity {

    protected static final String TAG = "PopularMoviesActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarToShowTitleText(R.string.menu_popular_movies_title);
        fetchData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set which menu item should be checked
        checkMenuItemById(R.id.nav_popular_movies);
    }

    @Override
    protected void fetchData() {
        // The page argument is fixed at 1, so only the first page of results is requested.
        MovieManager.getInstance().getPopularMovies(mSortType, 1, new PortalCallback<MovieList>() {
            @Override
            public void success(MovieList movieList) {
                Log.d(TAG, "Got movie list; count=" + movieList.getMovies().size());
                setMovies(movieList);
            }

            @Override
            public void error(PortalClientError error) {
                Log.e(TAG, "Error getting movieList for Popular Movies. " + error.getMessage());

                // Only CommError triggers the automatic retry; other errors go straight to the
                // dialog.
                if (error instanceof PortalClientError.CommError) {
                    onRetry();
                } else {
                    // Hide spinner & show error dialog
                    hideLoadingSpinner();
                    com.elmenix.kryten.global.dialogs.Utils.showAlertDialog(getSupportFragmentManager(), error, PopularMoviesActivity.this);
                }
            }
        });
    }

    @Override
    public void onRetry() {
        // Sends the same request as fetchData, but its error path never retries, so a second
        // communication failure ends at the dialog instead of looping.
        MovieManager.getInstance().getPopularMovies(mSortType, 1, new PortalCallback<MovieList>() {
            @Override
            public void success(MovieList movieList) {
                Log.d(TAG, "onRetry: Got movie list; count=" + movieList.getMovies().size());
                setMovies(movieList);
            }

            @Override
            public void error(PortalClientError error) {
                Log.e(TAG, "onRetry: Error getting movieList for Popular Movies. " + error.getMessage());

                // Hide spinner & show error dialog
                hideLoadingSpinner();

                com.elmenix.kryten.global.dialogs.Utils.showAlertDialog(getSupportFragmentManager(), error, PopularMoviesActivity.this);
            }
        });
    }

    @Override
    public boolean hasFinishedLoading() {
        // isContentLoaded is inherited from GridActivity; this class never sets it itself.
        return isContentLoaded;
    }

    @Override
    public View getSpinnerModalRootView() {
        // The spinner overlay is attached to the grid layout.
        return findViewById(R.id.grid_layout);
    }
}
