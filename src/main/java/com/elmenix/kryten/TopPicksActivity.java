/*
 * Fills a grid with the portal's top-picks list, fetched once from onCreate using the base class's
 * current sort type, with the suggested sort mapped to the top-picks sort. A communication error
 * triggers one retry through onRetry, which sends the same request. Other errors, or a failed
 * retry, hide the spinner and show an alert dialog that gets this activity as its retry callback.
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

public class TopPicksActivity extends GridActivity implements RetryCallback, LoadingSpinnerActivity {

    protected static final String TAG = "TopPicksActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike the other grid screens here, disableSorting is not set before super.onCreate.
        super.onCreate(savedInstanceState);
        // Set the title on the toolbar
        setActionBarToShowTitleText(R.string.menu_top_picks);

        // Now, send the portal client request to get Top Picks
        fetchData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Check top picks menu item
        checkMenuItemById(R.id.nav_top_picks);
    }

    @Override
    protected void fetchData() {

        // getSortType is evaluated when each request is built, so a retry uses whatever sort is
        // current at that moment. onRetry passes the same 1, 300 and false arguments.
        MovieManager.getInstance().getTopPicks(getSortType(), 1, 300, false, new PortalCallback<MovieList>() {
            @Override
            public void success(MovieList movieList) {
                Log.d(TAG, "Got movie list; count=" + movieList.getMovies().size());
                setMovies(movieList);
            }

            @Override
            public void error(PortalClientError error){
                Log.e(TAG, "Error getting movieList for Top Picks. " + error.getMessage());
                // Only communication errors retry automatically, and onRetry does not retry again,
                // so at most two requests are made before the dialog appears.
                if (error instanceof PortalClientError.CommError) {
                    TopPicksActivity.this.onRetry();
                } else {
                    hideLoadingSpinner();
                    Utils.showAlertDialog(getSupportFragmentManager(), error, TopPicksActivity.this);
                }
            }
        });
    }

    @Override
    public void onRetry() {
        MovieManager.getInstance().getTopPicks(getSortType(), 1, 300, false, new PortalCallback<MovieList>() {
            @Override
            public void success(MovieList movieList) {
                Log.d(TAG, "onRetry: Got movie list; count=" + movieList.getMovies().size());
                setMovies(movieList);
            }

            @Override
            public void error(PortalClientError error){
                Log.e(TAG, "onRetry: Error getting movieList for Top Picks. " + error.getMessage());
                hideLoadingSpinner();
                Utils.showAlertDialog(getSupportFragmentManager(), error, TopPicksActivity.this);
            }
        });
    }

    private MovieManager.SortType getSortType() {
        // Top picks uses sort type TOP_PICKS in place of SUGGESTED
        return (mSortType == MovieManager.SortType.SUGGESTED) ? MovieManager.SortType.TOP_PICKS : mSortType;
    }

    @Override
    public boolean hasFinishedLoading() {
        // Reports the grid base class's isContentLoaded flag.
        return isContentLoaded;
    }

    @Override
    public View getSpinnerModalRootView() {
        return findViewById(R.id.grid_layout);
    }

}
