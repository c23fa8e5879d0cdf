/*
 * Shows the audio-described titles in the inherited grid. onCreate sets the title from a string
 * resource and calls fetchData, whose success callback hands the MovieList to setMovies; a first
 * CommError leads to one onRetry, and other failures end loading with an alert. The
 * LoadingSpinnerActivity methods answer from the inherited isContentLoaded flag and the
 * grid_layout view.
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

public class AudioDescriptionActivity extends GridActivity implements RetryCallback, LoadingSpinnerActivity {
    protected static final String TAG = "AudioDescActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set before fetchData, so it is in place while the list loads.
        setActionBarToShowTitleText(R.string.menu_ad_title);
        fetchData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks its own navigation entry (the audio description item, id -2) each time the
        // screen returns to the foreground.
        checkMenuItemById(-2);
    }

    @Override
    protected void fetchData() {
        // onRetry sends the same fixed arguments and the current mSortType, so the retry repeats
        // this exact request.
        MovieManager.getInstance().getAudioDescriptionTitles(0, mSortType,
                true,
                new PortalCallback<MovieList>() {
                    public void success(MovieList movieList) {
                        Log.d(TAG, "Got movie list; count=" + movieList.getMovies().size());
                        setMovies(movieList);
                    }

                    public void error(PortalClientError err) {
                        Log.e(TAG, "Error getting movieList for Audio Description. " + err.getMessage());

                        // Only a CommError is retried automatically; any other error class ends
                        // loading at once.
                        if (err instanceof PortalClientError.CommError) {
                            onRetry();
                        }
                        else {
                            hideLoadingSpinner();
                            Utils.showAlertDialog(getSupportFragmentManager(), err, AudioDescriptionActivity.this);
                        }
                    }
                });
    }

    /**
     * This method has no CommError branch, so any failure here ends in an alert; this activity,
     * which implements RetryCallback, is the third argument to showAlertDialog.
     */
    @Override
    public void onRetry() {
        MovieManager.getInstance().getAudioDescriptionTitles(0, mSortType,
                true,
                new PortalCallback<MovieList>() {
                    public void success(MovieList movieList) {
                        Log.d(TAG, "onRetry: Got movie list; count=" + movieList.getMovies().size());
                        setMovies(movieList);
                    }

                    public void error(PortalClientError err) {
                        Log.e(TAG, "onRetry: Error getting movieList for Audio Description. " + err.getMessage());
                        hideLoadingSpinner();
                        Utils.showAlertDialog(getSupportFragmentManager(), err, AudioDescriptionActivity.this);
                    }
                });
    }

    /**
     * Returns the inherited flag unchanged; this class does not set it itself.
     */
    @Override
    public boolean hasFinishedLoading() {
        return this.isContentLoaded;
    }

    @Override
    public View getSpinnerModalRootView() {
        // Returns null if the current layout has no grid_layout view.
        return findViewById(R.id.grid_layout);
    }
}
