/*
 * Shows the movies of one genre, chosen by the genre id in the intent extras. onCreate reads that
 * id and an optional name, sets the action bar title, and calls fetchData only for a nonzero id;
 * the success callback fills a missing title from the list's name and hands the list to setMovies.
 * A first CommError triggers one onRetry, and other failures end in an alert. fetchData and
 * onRetry are overridable, and AltGenreActivity replaces both to load an alternate genre with the
 * same id.
 */
package com.elmenix.kryten;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.elmenix.kryten.global.activities.GridActivity;
import com.elmenix.kryten.global.activities.LoadingSpinnerActivity;
import com.elmenix.kryten.global.dialogs.RetryCallback;
import com.elmenix.kryten.global.dialogs.Utils;
import com.netflix.portal.client.MovieManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.model.movie.MovieList;

public class GenreActivity extends GridActivity implements RetryCallback, LoadingSpinnerActivity {
    public final static String INTENT_GENRE_ID = "genreId";
    public final static String INTENT_GENRE_NAME = "genreName";

    protected static final String TAG = "GenreActivity";
    /**
     * Stays 0 unless a genre id extra is found; 0 means no fetch in onCreate and no menu item
     * checked in onResume.
     */
    protected int genreId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRetryCallback = this;

        // uses the genre ID set in the intent
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            Object id = intent.getExtras().get(INTENT_GENRE_ID);
            Object name = intent.getExtras().get(INTENT_GENRE_NAME);
            if (id != null) {
                // Read as Object and parsed from its string form, so both an int extra and the
                // String that setManualGenreIdAndName stores will parse; a non-numeric value
                // throws NumberFormatException.
                genreId = Integer.valueOf(id.toString());
                if (genreId != 0) {
                    // With no name, the title can be filled later from the fetched list by
                    // setTitleIfNotSet.
                    if (name == null) setActionBarToShowNoTitle();
                    else setActionBarToShowTitleText(String.valueOf(name));
                    // Dispatches to a subclass override, so AltGenreActivity's request runs here
                    // for that screen.
                    fetchData();
                }
            } else {
                Log.e(TAG, "Got empty genreId, what went wrong?");
            }
        } else {
            Log.e(TAG, "Unable to get extras from intent, null!");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (genreId != 0) {
            checkMenuItemById(genreId);
        }
    }

    public int getGenreId() {
        return genreId;
    }

    /**
     * Takes effect only if called before onCreate reads the intent; the id is stored as a String
     * and the name resource is resolved to text.
     */
    protected void setManualGenreIdAndName(int genreId, int genreName) {
        Intent intent = getIntent();
        intent.putExtra(INTENT_GENRE_NAME, getString(genreName));
        intent.putExtra(INTENT_GENRE_ID, String.valueOf(genreId));
        setIntent(intent);
    }

    @Override
    protected void fetchData() {
        MovieManager.getInstance().getGenre(this.genreId, mSortType,
                new PortalCallback<MovieList>() {

                    public void success(MovieList movieList) {
                        Log.d(TAG, "Got movie list; count=" + movieList.getMovies().size());
                        Log.d(TAG, "sort type=" + String.valueOf(mSortType));
                        setTitleIfNotSet(movieList.getName());
                        setMovies(movieList);
                    }

                    public void error(PortalClientError err) {
                        Log.e(TAG, "Error getting movieList for genre. " + err.getMessage());

                        // One automatic attempt only, since onRetry has no CommError branch.
                        if (err instanceof PortalClientError.CommError){
                            onRetry();
                        }
                        else {
                            hideLoadingSpinner();
                            Utils.showAlertDialog(getSupportFragmentManager(), err, GenreActivity.this);
                        }
                    }
                });
    }

    protected void setTitleIfNotSet(String title) {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            CharSequence currentTitle = ab.getTitle();
            // Null and empty both count as unset, so a non-empty intent-supplied name is kept.
            if (currentTitle == null || currentTitle.equals("")) {
                setActionBarToShowTitleText(title);
            }
        }
    }

    @Override
    public void onRetry() {
        MovieManager.getInstance().getGenre(this.genreId, mSortType,
                new PortalCallback<MovieList>() {
                    public void success(MovieList movieList) {
                        Log.d(TAG, "onRetry: Got movie list; count=" + movieList.getMovies().size());
                        setTitleIfNotSet(movieList.getName());
                        setMovies(movieList);
                    }

                    public void error(PortalClientError err) {
                        Log.e(TAG, "onRetry: Error getting movieList for genre. " + err.getMessage());
                        // Failures here always end in an alert, giving at most two requests per
                        // fetchData.
                        hideLoadingSpinner();
                        Utils.showAlertDialog(getSupportFragmentManager(), err, GenreActivity.this);
                    }
                });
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
