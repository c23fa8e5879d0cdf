/*
 * Shows one unsorted grid built from the portal's coming-soon page, whose groups are merged into a
 * single movie list before being passed to the grid base class. onCreate runs fetchData once. A
 * communication error makes fetchData call onRetry, which sends the same request again. Any other
 * error, or a failed retry, hides the spinner and shows an alert dialog that gets this activity as
 * its retry callback.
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
import com.netflix.portal.model.movie.MoviePage;

import java.util.List;

public class ShippingNowActivity extends GridActivity implements RetryCallback, LoadingSpinnerActivity {

    protected static final String TAG = "ShippingNowActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the flag is already true while the base class's
        // onCreate runs.
        disableSorting = true;
        super.onCreate(savedInstanceState);
        // Set the title on the toolbar
        setActionBarToShowTitleText(R.string.menu_shipping_now_title);

        // Now, send the portal client request to get Shipping Now
        fetchData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Check shipping now menu item
        checkMenuItemById(R.id.nav_shipping_now);
    }

    @Override
    protected void fetchData() {

        MovieManager.getInstance().getComingSoon(new PortalCallback<MoviePage>() {
            @Override
            public void success(MoviePage comingSoon) {

                List<MovieList> groups = comingSoon.getGroups();
                MovieList movieList = new MovieList("ShippingNow");
                // Joins every group's movies in group order, so groups of 3 and 5 movies become
                // one list of 8.
                for (int i = 0; i < groups.size(); i++) {
                    movieList.addMovies(groups.get(i).getMovies());
                }
                setMovies(movieList);
            }

            @Override
            public void error(PortalClientError error){
                Log.d(TAG, "Unable to fetch data for Shipping Now :/" + error.getMessage());
                // Only communication errors get the automatic retry, and onRetry's own error path
                // never retries, so one fetch makes at most two requests before the dialog
                // appears.
                if (error instanceof PortalClientError.CommError) {
                    ShippingNowActivity.this.onRetry();
                } else {
                    hideLoadingSpinner();
                    Utils.showAlertDialog(getSupportFragmentManager(), error, ShippingNowActivity.this);
                }
            }
        });
    }

    @Override
    public void onRetry() {

        MovieManager.getInstance().getComingSoon(new PortalCallback<MoviePage>() {
            @Override
            public void success(MoviePage comingSoon) {

                List<MovieList> groups = comingSoon.getGroups();
                // Unlike fetchData, this builds the list with the no-argument constructor; the
                // merging is otherwise the same.
                MovieList movieList = new MovieList();
                for (int i = 0; i < groups.size(); i++) {
                    movieList.addMovies(groups.get(i).getMovies());
                }
                setMovies(movieList);
            }

            @Override
            public void error(PortalClientError error){
                Log.d(TAG, "onRetry: Unable to fetch data for Shipping Now :/");
                hideLoadingSpinner();
                Utils.showAlertDialog(getSupportFragmentManager(), error, ShippingNowActivity.this);
            }
        });
    }

    @Override
    public boolean hasFinishedLoading() {
        // Answers for LoadingSpinnerActivity with the grid base class's isContentLoaded flag.
        return isContentLoaded;
    }

    @Override
    public View getSpinnerModalRootView() {
        return findViewById(R.id.grid_layout);
    }
}
