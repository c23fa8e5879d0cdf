/*
 * Drives the signed-in home screen, which has a billboard carousel above a stack of titled,
 * horizontally scrolling movie rows. fetchData starts two independent portal calls: billboard art,
 * and the member-home rows. The billboard path ends in handleBillboardArtLoaded or
 * handleBillboardFailure, and the rows path ends in displayRows, possibly after one retry through
 * onRetry. Each path sets its own flag (isBillboardComplete, isContentLoaded), and
 * hasFinishedLoading reports true only once both are set, so the spinner waits for whichever call
 * finishes last.
 */
package com.elmenix.kryten;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elmenix.kryten.global.KrytenApp;
import com.elmenix.kryten.global.activities.LoadingSpinnerActivity;
import com.elmenix.kryten.global.activities.RowActivity;
import com.elmenix.kryten.global.dialogs.RetryCallback;
import com.elmenix.kryten.global.dialogs.Utils;
import com.elmenix.kryten.global.ui.BoxshotRowRecyclerViewAdapter;
import com.elmenix.kryten.global.ui.OnOneClickListener;
import com.elmenix.kryten.global.ui.billboard.Billboard;
import com.elmenix.kryten.global.ui.billboard.BillboardActivity;
import com.elmenix.kryten.global.ui.billboard.BillboardSlideAdapter;
import com.elmenix.kryten.global.util.Images;
import com.elmenix.kryten.global.util.Kryten;
import com.netflix.portal.client.MovieManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.model.movie.Billboards;
import com.netflix.portal.model.movie.Movie;
import com.netflix.portal.model.movie.MovieList;
import com.netflix.portal.model.movie.MoviePage;

import java.util.List;

public class HomeActivity extends RowActivity implements BillboardActivity, RetryCallback, LoadingSpinnerActivity {
    protected static final String TAG = "HomeActivity";

    /**
     * Set by every billboard outcome: null data with no billboard view, a fetch error, art loaded,
     * or failure handling.
     */
    protected boolean isBillboardComplete;

    private Billboard billboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        KrytenApp.checkIfAppIsSupported(this);

        setActionBarToShowLogo();

        // Looked up before fetchData runs because displayRows adds its row views to
        // linearLayoutView; the lookup needs the layout that the overridden setContentView
        // inflates.
        linearLayoutView = findViewById(R.id.row_layout);

        fetchData();

        // show popups that warn users of upcoming account status changes
        Kryten.checkForAccountWarnings(this);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_home);
        Kryten.showLoadingSpinner(this, getResources().getInteger(R.integer.loadingSpinnerDefaultDisplayDelay), false);

        billboard = findViewById(R.id.billboard);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkMenuItemById(R.id.nav_home);

        // The null checks cover layouts without a billboard view; resume and pause keep the
        // carousel in step with the activity lifecycle.
        if (billboard != null)
            billboard.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (billboard != null)
            billboard.pause();
    }

    @Override
    protected void fetchData() {
        final HomeActivity activity = this;
        // God speed, little billboard fetch call.
        MovieManager.getInstance().getBillboards(new PortalCallback<Billboards>() {
            @Override
            public void success(Billboards data) {
                // With data, the flag stays false here; handleBillboardArtLoaded is the method in
                // this class that sets it once the art is ready.
                if (null != data) {
                    Images.preloadBillboardImages(activity, data);
                } else if (billboard != null) {
                    handleBillboardFailure();
                } else {
                    isBillboardComplete = true;
                }
            }

            @Override
            public void error(PortalClientError data) {
                Log.e(TAG, "Error fetching billboards, will not show");
                isBillboardComplete = true;
                if (billboard != null)
                    handleBillboardFailure();
            }
        }, false);

        // Fire off call to get the rows
        MovieManager.getInstance().getMemberHome(new PortalCallback<MoviePage>() {
            @Override
            public void success(MoviePage data) {
                final List<MovieList> rows = data.getGroups();
                displayRows(rows);
            }

            @Override
            public void error(PortalClientError data) {
                // Only a communication error gets an automatic retry, and onRetry's own error
                // handler does not retry again, so each fetchData makes at most two row requests.
                // Other errors hide the spinner and show a dialog immediately.
                if (data instanceof PortalClientError.CommError) {
                    onRetry();
                } else {
                    hideLoadingSpinner();
                    Utils.showAlertDialog(getSupportFragmentManager(), data, HomeActivity.this);
                }
            }
        });
    }

    @Override
    protected void displayRows(List<MovieList> rows) {
        if (linearLayoutView != null) {
            for (final MovieList movieList : rows) {
                Log.d(TAG, "Creating row: " + movieList.getName());

                final TextView rowTitle = new TextView(this.getApplicationContext(), null, 0, R.style.TextDropShadowSharp);
                rowTitle.setText(movieList.getName());
                rowTitle.setOnClickListener(new OnOneClickListener() {
                    @Override public void onOneClick(View v) {
                        // Tapping a title only navigates for these three types; any other type
                        // string makes the tap do nothing.
                        switch (movieList.getType()) {
                            case "ALT_GENRE":
                            case "FACET":
                                Kryten.redirectToAltGenreActivity(HomeActivity.this.getApplicationContext(),
                                                                  movieList.getId(), movieList.getName());
                                break;

                            case "NEW_RELEASES2":
                                Intent intent = new Intent(getApplicationContext(), NewReleasesActivity.class);
                                startActivity(intent);
                                break;
                        }
                    }
                });
                // Padding is in pixels, while the text size below is in scaled sp (17sp).
                rowTitle.setPadding(16, 96, 0, 0);
                rowTitle.setTextColor(Color.WHITE);
                rowTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

                ViewGroup.LayoutParams rowTitleLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                                         ViewGroup.LayoutParams.WRAP_CONTENT);
                rowTitle.setLayoutParams(rowTitleLayoutParams);

                linearLayoutView.addView(rowTitle);

                RecyclerView rowRecyclerView = new RecyclerView(this);
                rowRecyclerView.setHasFixedSize(true);
                rowRecyclerView.setPadding(0, 24, 0, 0);

                RecyclerView.LayoutManager mRowLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                BoxshotRowRecyclerViewAdapter mRowAdapter = new BoxshotRowRecyclerViewAdapter(movieList);

                rowRecyclerView.setLayoutManager(mRowLayoutManager);
                rowRecyclerView.setAdapter(mRowAdapter);
                linearLayoutView.addView(rowRecyclerView);
            }
        }

        // Set even when linearLayoutView is null, so a missing row container cannot keep
        // hasFinishedLoading false forever.
        isContentLoaded = true;
    }

    @Override
    public void handleBillboardArtLoaded(List<Movie> moviesLoaded) {
        Log.d(TAG, "@@ Activity ready to handle billboard art; moviesLoaded size=" +
              moviesLoaded.size() + "; threadId=" + Thread.currentThread().getId());

        if (billboard != null) {
            // An empty list takes the same hide-and-shift path as a fetch error. A non-empty one
            // gets a fresh adapter each time, and the billboard is enabled before the adapter is
            // attached and the show starts.
            if (moviesLoaded.size() > 0) {
                BillboardSlideAdapter billboardSlideAdapter = new BillboardSlideAdapter(this);
                billboardSlideAdapter.setMovies(moviesLoaded);

                billboard.setEnabled();
                billboard.setAdapter(billboardSlideAdapter);
                billboard.startTheShow();
            } else {
                handleBillboardFailure();
            }
        }

        // Set even when there is no billboard view, so the spinner is never left waiting for a
        // carousel that cannot appear.
        isBillboardComplete = true;
    }

    @Override
    public void handleBillboardFailure() {
        // Requires a non-null billboard. Every caller checks this first. Without a billboard there
        // is nothing more to wait for, so the spinner can go once the rows are in.
        isBillboardComplete = true;
        billboard.setDisabled();
        billboard.hide();
        // shift content up since the billboard above it is hidden
        if (linearLayoutView != null) {
            final LinearLayout.LayoutParams rowsLayoutParams = (LinearLayout.LayoutParams) linearLayoutView.getLayoutParams();
            // The margin is in pixels; the negative value pulls the rows up into the space the
            // hidden billboard leaves.
            rowsLayoutParams.topMargin = -60;
            linearLayoutView.setLayoutParams(rowsLayoutParams);
        }
    }

    @Override
    public void onRetry() {
        // retry fetching row data
        // Fire off call to get the rows
        MovieManager.getInstance().getMemberHome(new PortalCallback<MoviePage>() {
            @Override
            public void success(MoviePage data) {
                final List<MovieList> rows = data.getGroups();
                displayRows(rows);
            }

            @Override
            public void error(PortalClientError data) {
                Log.d(TAG, "onRetry: Unable to fetch data for Member Home :/");
                hideLoadingSpinner();
                Utils.showAlertDialog(getSupportFragmentManager(), data, HomeActivity.this);
            }
        });
    }

    @Override
    public boolean hasFinishedLoading() {
        return isBillboardComplete && isContentLoaded;
    }

    @Override
    public View getSpinnerModalRootView() {
        return findViewById(R.id.loading_spinner_root_content_view);
    }
}
