/*
 * Base screen that shows movies as a grid of box shots. onCreate sizes the grid from the display
 * width, sets the layout, shows the loading spinner, attaches an adapter, and then restores the
 * sort order from shared preferences. Subclasses implement fetchData and pass results to
 * setMovies, which rebuilds the adapter and marks the content loaded. The sort menu item opens
 * SortDialogFragment with the current sort; a positive click stores the new sort, clears
 * isContentLoaded, calls fetchData again and shows the spinner.
 */
package com.elmenix.kryten.global.activities;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.dialogs.DialogListener;
import com.elmenix.kryten.global.dialogs.RetryCallback;
import com.elmenix.kryten.global.dialogs.SortDialogFragment;
import com.elmenix.kryten.global.ui.Boxshot;
import com.elmenix.kryten.global.ui.BoxshotGridRecyclerViewAdapter;
import com.elmenix.kryten.global.util.Kryten;
import com.netflix.portal.client.MovieManager;
import com.netflix.portal.model.movie.MovieBase;
import com.netflix.portal.model.movie.MovieList;

import java.util.ArrayList;
import java.util.List;

/**
 * All activities that display a full screen grid of box shots should extend this class.
 */

public abstract class GridActivity extends DvdAppCompatMenuActivity implements DialogListener {

    /**
     * Also names the shared-preferences file used by storeSortType and readSortType. Because it is
     * static and resolved here, every subclass reads and writes the same file and key.
     */
    protected static final String TAG = "GridActivity";
    /**
     * Starts empty so onCreate can attach an adapter before any data arrives; setMovies replaces
     * this list rather than adding to it.
     */
    private ArrayList<Boxshot> boxshots = new ArrayList<>();
    protected GridLayoutManager boxshotGridLayoutManager;
    protected RecyclerView boxshotRecyclerView;
    /**
     * Computed once for each grid screen, which may count its columns its own way.
     */
    protected int gridColumns;
    protected boolean hasCalculatedGridColumns;
    protected boolean isContentLoaded;
    protected boolean disableSorting;

    /**
     * Static, so a sort chosen on one grid screen applies to all of them; onCreate overwrites it
     * from preferences each time a grid screen is created.
     */
    protected static MovieManager.SortType mSortType = MovieManager.SortType.SUGGESTED;

    private BoxshotGridRecyclerViewAdapter boxshotRecyclerAdapter;

    /**
     * Wraps each movie in a Boxshot and installs a new adapter built with the current gridColumns
     * instead of updating the old one. If the layout has no recycler view, the list is still
     * replaced and isContentLoaded is still set.
     */
    protected void setMovies(MovieList movieList) {
        final List<MovieBase> movieBases = movieList.getMovies();
        boxshots = new ArrayList<>();
        for (MovieBase movie : movieBases) {
            boxshots.add(new Boxshot(movie));
        }
        if(boxshotRecyclerView != null) {
            boxshotRecyclerAdapter = new BoxshotGridRecyclerViewAdapter(boxshots, gridColumns);
            boxshotRecyclerView.setAdapter(boxshotRecyclerAdapter);
        }
        isContentLoaded = true;
    }

    protected abstract void fetchData();

    /**
     * Logic to initialize the grid view icons
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Columns are computed before the layout manager and adapter below, because both are built
        // with gridColumns.
        if(!hasCalculatedGridColumns) {
            calculateGridColumns();
            hasCalculatedGridColumns = true;
        }
        setContentView(getContentLayout());
        Kryten.showLoadingSpinner(this, getResources().getInteger(R.integer.loadingSpinnerDefaultDisplayDelay), false);
        boxshotRecyclerView = findViewById(R.id.boxshot_grid_recycler_view);
        // The layout comes from getContentLayout, which a subclass can override with a layout
        // lacking the grid view, so this lookup may return null.
        if (boxshotRecyclerView != null) {
            boxshotRecyclerAdapter = new BoxshotGridRecyclerViewAdapter(boxshots, gridColumns);
            boxshotGridLayoutManager = new GridLayoutManager(GridActivity.this, gridColumns);
            boxshotRecyclerView.setLayoutManager(boxshotGridLayoutManager);
            boxshotRecyclerView.setAdapter(boxshotRecyclerAdapter);
        }
        setupAppBarAndMenu();
        // valueOf throws IllegalArgumentException if the stored string names no SortType constant;
        // storeSortType writes values taken from name(), so those round-trip.
        mSortType = MovieManager.SortType.valueOf(readSortType());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected int getContentLayout() {
        return R.layout.activity_grid_layout;
    }

    /**
     * Create options menu.
     * @return always true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.sortable_options_menu_items, menu);
        // Screens that set disableSorting keep the menu but hide the sort item.
        if (disableSorting) {
            menu.findItem(R.id.action_sort).setVisible(false);
        }
        setQueueCountAndToolbarButtonListeners();
        return true;
    }

    /**
     * Calbback function when an options menu item is selected on the app menu bar in all activities
     * extending the GridActivty.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // optionsItemClicked is set on the first click handled here. While it is set, or for any
        // item other than sort, the call falls through to the superclass.
        if (!optionsItemClicked) {
            optionsItemClicked = true;
            int id = item.getItemId();
            if (id == R.id.action_sort) {
                Bundle args = new Bundle();
                // The dialog receives the current sort name under the "sortType" key, and this
                // activity is attached as its listener so onDialogPositiveClick gets the choice.
                args.putString("sortType", mSortType.name());
                SortDialogFragment dialogFragment = new SortDialogFragment();
                dialogFragment.setArguments(args);
                dialogFragment.show(getSupportFragmentManager(), "SortDialogFragment");
                dialogFragment.attachListner(this);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void storeSortType(String sortType) {
        mSortType = MovieManager.SortType.valueOf(sortType);

        SharedPreferences.Editor editor = getSharedPreferences(TAG, MODE_PRIVATE).edit();
        editor.putString("sortType", sortType);
        Log.d(TAG, "stored sort: " + sortType);
        editor.apply();
    }

    public String readSortType() {
        SharedPreferences settings = getSharedPreferences(TAG, MODE_PRIVATE);
        // The log line reads with a null default, so it prints null when nothing was stored, while
        // the returned value falls back to SUGGESTED.
        Log.d(TAG, "retrieved sort: " + settings.getString("sortType", null));
        return settings.getString("sortType", MovieManager.SortType.SUGGESTED.name());
    }

    protected void calculateGridColumns() {
        WindowManager wm = (WindowManager) this.getApplicationContext().getSystemService(this.getApplicationContext().WINDOW_SERVICE);
        // If no window manager is returned, gridColumns keeps its prior value, which is 0 on a
        // fresh instance.
        if (wm != null) {
            Display display = wm.getDefaultDisplay();

            Point outPoint = new Point();
            display.getSize(outPoint);
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            float density = metrics.density;
            // Converts the window width from pixels to density-independent pixels. For example,
            // 1080 px at density 3.0 gives 360 dp and 3 columns; 1600 px at density 2.0 gives 800
            // dp and 5 columns.
            float dpWidth = outPoint.x / density;
            if (dpWidth < 500) {
                gridColumns = 3;
            } else {
                gridColumns = 5;
            }
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, RetryCallback retryCallback) {
        // Only SortDialogFragment results are acted on, and other dialogs are ignored. The sort is
        // set and saved before fetchData, so a fetch that reads mSortType sees the new choice;
        // isContentLoaded is cleared here and setMovies sets it back.
        if (dialog instanceof SortDialogFragment) {
            SortDialogFragment sortDialogFragment = (SortDialogFragment) dialog;
            mSortType = sortDialogFragment.getSelectedItem();
            storeSortType(mSortType.name());
            isContentLoaded = false;
            fetchData();
            dialog.dismiss();
            Kryten.showLoadingSpinner(GridActivity.this, getResources().getInteger(R.integer.loadingSpinnerDefaultDisplayDelay), false);
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }
}
