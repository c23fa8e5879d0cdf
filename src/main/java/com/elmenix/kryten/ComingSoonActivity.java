/*
 * Shows the coming-soon catalogue as stacked rows. On creation it grabs the row container and asks
 * MovieManager for the coming-soon page, then builds one title label and one horizontal boxshot
 * list for each group in the response. A communication error triggers one automatic retry through
 * onRetry. Any other error, or a failed retry, hides the loading spinner and shows an alert
 * dialog. Once rows are built, a loaded flag is set, which hasFinishedLoading reports.
 */
package com.elmenix.kryten;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elmenix.kryten.global.activities.LoadingSpinnerActivity;
import com.elmenix.kryten.global.activities.RowActivity;
import com.elmenix.kryten.global.dialogs.RetryCallback;
import com.elmenix.kryten.global.dialogs.Utils;
import com.elmenix.kryten.global.ui.BoxshotRowRecyclerViewAdapter;
import com.netflix.portal.client.MovieManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.model.movie.MovieList;
import com.netflix.portal.model.movie.MoviePage;

import java.util.List;

public class ComingSoonActivity extends RowActivity implements RetryCallback, LoadingSpinnerActivity {

    protected static final String TAG = "ComingSoonActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the ActionBar title
        setActionBarToShowTitleText(R.string.menu_coming_soon_title);

        // The container must be assigned before fetchData, because displayRows adds its views here
        // when the response arrives.
        linearLayoutView = findViewById(R.id.row_layout);
        fetchData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the coming-soon navigation entry is
        // re-checked each time.
        checkMenuItemById(R.id.nav_coming_soon);
    }

    @Override
    protected void fetchData() {
        MovieManager.getInstance().getComingSoon(new PortalCallback<MoviePage>() {

            @Override
            public void success(final MoviePage page) {
                final List<MovieList> groups = page.getGroups();
                displayRows(groups);
            }

            @Override
            public void error(final PortalClientError error) {
                Log.d(TAG, "Unable to fetch data for Coming Soon :/" + error.getMessage());

                // communication errors are retried once
                if(error instanceof PortalClientError.CommError) {
                    // onRetry's error handler does not retry again, so a communication failure
                    // gets one second attempt before the dialog appears.
                    onRetry();
                }
                // handle other errors
                else {
                    hideLoadingSpinner();
                    // This activity is passed as the RetryCallback, so the dialog has a path back
                    // into onRetry.
                    Utils.showAlertDialog(getSupportFragmentManager(), error, ComingSoonActivity.this);
                }
            }

        });
    }

    @Override
    public void onRetry() {
        // retry request
        MovieManager.getInstance().getComingSoon(new PortalCallback<MoviePage>() {

            @Override
            public void success(final MoviePage page) {
                final List<MovieList> groups = page.getGroups();
                displayRows(groups);
            }

            @Override
            public void error(final PortalClientError error) {
                // Unlike the first attempt, every error type here goes straight to the dialog.
                Log.d(TAG, "onRetry: Unable to fetch data for Coming Soon :/");
                hideLoadingSpinner();
                Utils.showAlertDialog(getSupportFragmentManager(), error, ComingSoonActivity.this);
            }

        });
    }

    @Override
    protected void displayRows(List<MovieList> groups) {
        // count only distinguishes the first row, giving it 32 pixels of top padding instead of
        // 96.
        int count = 0;
        for(final MovieList movieList : groups) {
            Log.d(TAG, "Creating row: " + movieList.getName());
            final TextView rowName = new TextView(getApplicationContext(), null, 0, R.style.TextDropShadowSharp);
            rowName.setText(movieList.getName());

            // Less top padding on the first row than on the rest
            if(count == 0)
                rowName.setPadding(16, 32, 0, 0);
            else
                rowName.setPadding(16, 96, 0, 0);
            // Padding values are raw pixels, while the text size below is in scaled pixels (17sp).
            rowName.setTextColor(Color.WHITE);
            rowName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

            // Add the TextView to the layout.
            linearLayoutView.addView(rowName);

            // Each group adds exactly two children in order, label then list, so the container
            // ends with twice as many views as groups; an empty list adds nothing.
            RecyclerView recyclerView = new RecyclerView(getApplicationContext());
            // The adapter never changes the RecyclerView's own size, which lets it skip relayout
            // on item changes.
            recyclerView.setHasFixedSize(true);
            recyclerView.setPadding(0, 24, 0, 0);

            // adapter showing the boxshots of this row
            BoxshotRowRecyclerViewAdapter adapter = new BoxshotRowRecyclerViewAdapter(movieList);

            // use a horizontal linear layout manager
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(adapter);

            // Add the RecyclerView to the layout.
            linearLayoutView.addView(recyclerView);
            ++count;
        }
        // Set only after every row is attached, so hasFinishedLoading never reports true for a
        // half-built screen; it is also set when there are no groups.
        isContentLoaded = true;
    }

    @Override
    public boolean hasFinishedLoading() {
        return isContentLoaded;
    }

    @Override
    public View getSpinnerModalRootView() {
        // The spinner modal is shown over the row layout's constraint root.
        return findViewById(R.id.row_constraint_layout);
    }
}
