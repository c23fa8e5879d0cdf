/*
 * Shows a TV show's detail screen with the same create, fetch and resume-refresh flow as the movie
 * screen, plus a typed Show copy and a SeasonPicker. setMovie is the gate: only Show instances are
 * stored in show and passed to the base class, and anything else hides the spinner and is logged.
 * displayTitleNameDetails fills the year range, rating and season count from show, then configures
 * the picker through displaySpecializedTitleDetails. On resume the show is re-requested by id and
 * the picker is refreshed.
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
import com.elmenix.kryten.global.ui.SeasonPicker;
import com.elmenix.kryten.global.util.Kryten;
import com.elmenix.kryten.global.util.ShowsAndSeasons;
import com.netflix.portal.client.MovieManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.model.movie.Movie;
import com.netflix.portal.model.movie.Show;

public class ShowDetailActivity extends TitleDetailActivity implements LoadingSpinnerActivity {

    private static final String TAG = "ShowDetailActivity";

    /**
     * Set in setMovie to the same object handed to super.setMovie.
     */
    protected Show show;
    protected SeasonPicker seasonPicker;

    @Override
    protected void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        try {
            setContentView(R.layout.activity_show_detail);

            Kryten.showLoadingSpinner(this, getResources().getInteger(R.integer.loadingSpinnerDefaultDisplayDelay), false);

            // Looked up right after inflation. It stays null if the layout has no season_picker,
            // and each later use checks for that.
            seasonPicker = findViewById(R.id.season_picker);
            setupToolbar();
            fetchData();

        } catch (InflateException e) {
            Kryten.logToFirebaseCrashlytics("Exception loading layout XML activity_movie_detail", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if ( show != null ) {
            Log.d(TAG, "Refreshing queue action button rent states and display");
            MovieManager.getInstance().getMovie(show.getId(), refreshShowCallback);
        }
    }

    /**
     * A null result is skipped, so the current show is kept. The picker is then refreshed with
     * whichever show is stored.
     */
    final PortalCallback<Movie> refreshShowCallback = new PortalCallback<Movie>() {
        @Override
        public void success(Movie movie) {
            if ( movie != null ) {
                setMovie(movie);
            }
            if ( seasonPicker != null && show != null ) {
                seasonPicker.refresh(show);
            }
            setupStarbar();
        }

        @Override
        public void error(PortalClientError error) {
            Log.e(TAG, "Error refreshing rent states onResume");
        }
    };

    @Override
    protected void setMovie(Movie movie) {
        // A null or non-Show value takes the else branch, so the spinner is cleared and
        // super.setMovie is never reached.
        if (movie != null && movie instanceof Show) {
            show = (Show)movie;
            super.setMovie(movie);
        } else {
            hideLoadingSpinner();
            Log.e(TAG, "Movie is not a Show, can't display via "+TAG+".");
        }
    }

    @Override
    protected void displayTitleNameDetails() {
        super.displayTitleNameDetails();

        // Every field below depends on show, so without it nothing here runs, including the season
        // picker setup.
        if ( show != null ) {
            year = findViewById(R.id.title_year);
            // ShowsAndSeasons combines the earliest and latest years into one string, and a null
            // result hides title_year.
            String yearString = ShowsAndSeasons.getYearRange(ShowsAndSeasons.getEarliestYear(show),
                    ShowsAndSeasons.getLatestYear(show));
            if ( year != null ) {
                if (yearString != null) {
                    year.setText(yearString);
                } else {
                    year.setVisibility(View.GONE);
                }
            }

            mpaa = findViewById(R.id.title_mpaa);
            String mpaaValue = show.getMpaa();
            if ( mpaa != null ) {
                if ( mpaaValue != null ) {
                    mpaa.setText(show.getMpaa());
                } else {
                    mpaa.setVisibility(View.GONE);
                }
            }

            runtime = findViewById(R.id.title_runtime);
            int numberOfSeasons = show.getNumberOfSeasons();
            // A show with zero seasons hides the runtime view. Other counts are pluralised: 1
            // gives "1 season" and 3 gives "3 seasons".
            if ( numberOfSeasons == 0 ) {
                runtime.setVisibility(View.GONE);
            }
            if ( runtime != null ) {
                String runtimeValue = numberOfSeasons + " season";
                if ( numberOfSeasons > 1 ) {
                    runtimeValue += "s";
                }
                runtime.setText(runtimeValue);
            }

            // Called inside the show != null block, so this call hands the picker a non-null show.
            displaySpecializedTitleDetails();
        }
    }

    @Override
    protected void displaySpecializedTitleDetails() {
        if ( seasonPicker != null ) {
            seasonPicker.configure(this, show);
        }
    }

    @Override
    public boolean hasFinishedLoading() {
        return isContentLoaded;
    }

    @Override
    public View getSpinnerModalRootView() {
        return findViewById(R.id.tdp_layout);
    }
}
