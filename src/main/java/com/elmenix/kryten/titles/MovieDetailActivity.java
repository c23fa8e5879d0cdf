/*
 * Shows one movie's detail screen. onCreate inflates the layout, starts a delayed loading spinner,
 * sets up the toolbar and calls fetchData. The displayTitleNameDetails override fills the disc
 * button, year, rating, runtime and format tabs from the inherited movie field. On each resume,
 * once a movie is known, it is re-requested by id, and refreshMovieCallback swaps in the fresh
 * copy, refreshes the disc button and rebuilds the star bar.
 */
package com.elmenix.kryten.titles;

import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.widget.TextView;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.activities.LoadingSpinnerActivity;
import com.elmenix.kryten.global.activities.TitleDetailActivity;
import com.elmenix.kryten.global.ui.MdpDiscButton;
import com.elmenix.kryten.global.ui.OnOneClickListener;
import com.elmenix.kryten.global.util.Kryten;
import com.elmenix.kryten.global.util.Movies;
import com.elmenix.kryten.global.util.TitleActionButtons;
import com.netflix.portal.client.MovieManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.model.movie.Movie;

public class MovieDetailActivity extends TitleDetailActivity implements LoadingSpinnerActivity {

    @Override
    protected void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        try {
            setContentView(R.layout.activity_movie_detail);

            // Started before fetchData, so the spinner is already scheduled when loading begins.
            Kryten.showLoadingSpinner(this, getResources().getInteger(R.integer.loadingSpinnerDefaultDisplayDelay), false);

            setupToolbar();
            fetchData();

        } catch (InflateException e) {
            // Inflation failures are only reported, not rethrown, so the activity stays open with
            // no toolbar and no data request.
            Kryten.logToFirebaseCrashlytics("Exception loading layout XML activity_movie_detail", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The movie can still be null at this point, so no refresh is sent until one has been set.
        if ( movie != null ) {
            MovieManager.getInstance().getMovie(movie.getId(), refreshMovieCallback);
        }
    }

    /**
     * setMovie runs first so the button and star bar read the new rent state. Errors are only
     * logged, and the previous data stays on screen.
     */
    final PortalCallback<Movie> refreshMovieCallback = new PortalCallback<Movie>() {
        @Override
        public void success(Movie movie) {
            setMovie(movie);
            // Queue action button (only one for movies)
            if ( discButton != null ) {
                discButton.refresh(movie);
            }
            setupStarbar();
        }

        @Override
        public void error(PortalClientError error) {
            Log.e(TAG, "Error refreshing rent states onResume");
        }
    };

    @Override
    protected void displayTitleNameDetails() {
        super.displayTitleNameDetails();

        //Queue action button (only one for movies)
        discButton = findViewById(R.id.mdp_disc_button);
        // The button is optional in the layout, and the other view lookups below run either way.
        if ( discButton != null ) {
            discButton.configure(movie);
            discButton.setOnClickListener( new OnOneClickListener() {
                public void onOneClick(View v) {
                    if ( v instanceof MdpDiscButton ) {
                        Log.d(TAG, "Queue action button tapped");
                        // The action is chosen from the rent state at tap time, so a refresh in
                        // onResume changes what the next tap does. A null action makes no queue
                        // change.
                        TitleActionButtons.Action action =
                                TitleActionButtons.getActionByRentState(movie.getRentState());
                        if ( action != null ) {
                            performQueueAction(action);
                        }
                    }
                }
            });
        }

        year = findViewById(R.id.title_year);
        Integer yearMovie = movie.getYear();
        // Each detail view is hidden rather than left blank when its value is missing. For
        // example, a null year hides title_year, while 1999 shows "1999".
        if ( year != null ) {
            if (yearMovie != null) {
                year.setText(String.valueOf(yearMovie));
            } else {
                year.setVisibility(View.GONE);
            }
        }

        mpaa = findViewById(R.id.title_mpaa);
        String movieMpaa = movie.getMpaa();
        if ( mpaa != null ) {
            if ( movieMpaa != null ) {
                mpaa.setText(movieMpaa);
            } else {
                mpaa.setVisibility(View.GONE);
            }
        }

        runtime = findViewById(R.id.title_runtime);
        Integer runtimeValue = movie.getLength();
        if ( runtime != null ) {
            if ( runtimeValue != null ) {
                runtime.setText(Movies.getLengthString(runtimeValue));
            } else {
                runtime.setVisibility(View.GONE);
            }
        }

        View formatsTabHolder = findViewById(R.id.tdp_formats_view);
        displayFormats(formatsTabHolder, movie, null, true);
    }

    @Override
    public boolean hasFinishedLoading() {
        // Returns the inherited isContentLoaded flag, so loading state is kept by
        // TitleDetailActivity.
        return isContentLoaded;
    }

    @Override
    public View getSpinnerModalRootView() {
        return findViewById(R.id.tdp_layout);
    }
}
