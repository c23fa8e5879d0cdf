/*
 * Loads an alternate-genre movie list into the grid inherited from GenreActivity, whose onCreate
 * reads the genre id and then calls fetchData, reaching the override here. A CommError on the
 * first request triggers one onRetry; any other error, or any error from that retry, hides the
 * spinner and shows an alert with this activity passed in.
 */
package com.elmenix.kryten;

import android.util.Log;

import com.elmenix.kryten.global.dialogs.Utils;
import com.netflix.portal.client.MovieManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.model.movie.MovieList;

public class AltGenreActivity extends GenreActivity {
    protected static final String TAG = "AltGenreActivity";

    @Override
    protected void fetchData() {
        MovieManager.getInstance().getAltGenre(super.getGenreId(), mSortType, new PortalCallback<MovieList>() {
            public void success(MovieList movieList) {
                Log.d(TAG, "Got movie list; count=" + movieList.getMovies().size());
                // Fills the action bar only when its title is still null or empty, so a genre name
                // already set from the intent is kept.
                setTitleIfNotSet(movieList.getName());
                setMovies(movieList);
            }

            public void error(PortalClientError err) {
                Log.e(TAG, "Error getting movieList for altgenre. " + err.getMessage());
                if (err instanceof PortalClientError.CommError){
                    onRetry();
                }
                else {
                    hideLoadingSpinner();
                    Utils.showAlertDialog(getSupportFragmentManager(), err, AltGenreActivity.this);
                }
            }
        });
    }

    @Override
    public void onRetry() {
        MovieManager.getInstance().getAltGenre(super.getGenreId(), mSortType, new PortalCallback<MovieList>() {
            public void success(MovieList movieList) {
                Log.d(TAG, "onRetry: Got movie list; count=" + movieList.getMovies().size());
                setTitleIfNotSet(movieList.getName());
                setMovies(movieList);
            }

            // There is no retry branch here, so one fetchData makes at most two requests.
            public void error(PortalClientError err) {
                Log.e(TAG, "onRetry: Error getting movieList for altgenre. " + err.getMessage());
                hideLoadingSpinner();
                Utils.showAlertDialog(getSupportFragmentManager(), err, AltGenreActivity.this);
            }
        });
    }
}
