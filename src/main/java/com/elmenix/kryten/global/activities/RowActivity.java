/*
 * Base screen that shows movie lists as rows. onCreate sets the row layout, starts the loading
 * spinner after the configured delay, then sets up the app bar. Subclasses supply fetchData and
 * displayRows.
 */
package com.elmenix.kryten.global.activities;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.util.Kryten;
import com.netflix.portal.model.movie.MovieList;

import java.util.List;

public abstract class RowActivity extends DvdAppCompatMenuActivity {

    protected static final String TAG = "RowActivity";
    protected LinearLayout linearLayoutView;
    protected boolean isContentLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        setupAppBarAndMenu();
    }

    /**
     * Overridable no-argument overload called from onCreate; it both sets the row layout and
     * starts the spinner, so an override replaces both steps.
     */
    protected void setContentView() {
        setContentView(R.layout.activity_row_layout);
        Kryten.showLoadingSpinner(this, getResources().getInteger(R.integer.loadingSpinnerDefaultDisplayDelay), false);
    }

    protected abstract void fetchData();

    protected abstract void displayRows(List<MovieList> list);
}
