/*
 * Shows one movie collection as a grid and lets the user queue or unqueue all of its titles with a
 * single button. onCreate reads the collection name and display title from the intent extras and
 * calls fetchData, which asks MovieManager for the collection page; a communication error goes to
 * onRetry, which repeats the request once and reports any further error in an alert.
 * showCollection stores the page in mMovieCollection, sets the title and description, configures
 * the add-all button and fills the grid from the first group. A click on that button reaches
 * onClick, which picks add or remove from the button's rent state, disables the button, shows a
 * spinner and sends one batch queue request; its callbacks clear the spinner and enable the button
 * again. mMovieCollection is shared by sharing, the title-list helpers and the queue callbacks.
 */
package com.elmenix.kryten.collections;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.activities.GridActivity;
import com.elmenix.kryten.global.activities.LoadingSpinnerActivity;
import com.elmenix.kryten.global.dialogs.RetryCallback;
import com.elmenix.kryten.global.dialogs.Utils;
import com.elmenix.kryten.global.ui.CollectionAllButton;
import com.elmenix.kryten.global.ui.OnOneClickListener;
import com.elmenix.kryten.global.util.Kryten;
import com.elmenix.kryten.global.util.TitleActionButtons;
import com.google.android.material.snackbar.Snackbar;
import com.netflix.portal.client.MovieManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.client.QueueManager;
import com.netflix.portal.model.movie.MovieBase;
import com.netflix.portal.model.movie.MovieCollectionPage;
import com.netflix.portal.model.movie.MovieList;
import com.netflix.portal.model.queue.QueueUpdateResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RetryCallback so error dialogs can call back into onRetry, and LoadingSpinnerActivity
 * so the spinner helper can read the loading state and find the view to cover.
 */
public class CollectionGridActivity extends GridActivity implements RetryCallback, LoadingSpinnerActivity {

    /**
     * Used as the log tag for every message in this class.
     */
    protected static final String TAG = "CollectionListGrid";
    /**
     * Extra key for the collection name, which drives the fetch and the tracking tag.
     */
    public static final String INTENT_COLLECTIONLIST_NAME = "collectionListName";
    /**
     * Extra key for the human-readable title shown in the action bar.
     */
    public static final String INTENT_COLLECTIONLIST_TITLE = "collectionListTitle";

    // assigned from the intent extras when the activity is created
    protected String collectionName;
    /**
     * Stays null if the extras lack a title; the title is then taken from the fetched collection.
     */
    protected String collectionTitle;
    /**
     * Null until the first successful fetch; the share listener does nothing while it is null.
     */
    private MovieCollectionPage mMovieCollection;
    private TextView descriptionView;
    private CollectionAllButton collectionAddAllButton;

    /**
     * Default tag, replaced in onCreate once a collection name is known; only the add-all request
     * passes it on.
     */
    protected String trackingTag = "Kryten.CollectionListGrid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turns off the inherited sorting flag for this grid.
        disableSorting = true;
        // Stores this activity in the inherited retry callback field.
        mRetryCallback = this;

        // get the description text view
        descriptionView = findViewById(R.id.collection_description);
        // Looked up before the extras are read, because its click listener is attached at the end
        // of onCreate even when no extras arrive.
        collectionAddAllButton = findViewById(R.id.all_discs_button);

        // fetch movies
        Intent intent = this.getIntent();
        // Without extras nothing is fetched and collectionName stays null, so onClick ignores the
        // add-all button.
        if (intent.getExtras() != null) {

            // get the parameters from the intent
            Object titleObj = intent.getExtras().get(INTENT_COLLECTIONLIST_NAME);
            Object titleName = intent.getExtras().get(INTENT_COLLECTIONLIST_TITLE);

            // title display in actionbar
            if (titleName != null) {
                // Setting the title here first means setTitleIfNotSet later leaves it alone, so
                // the caller's title wins over the collection's own.
                collectionTitle = (String) titleName;
                Log.d(TAG, "set ActionBar and Title Text = " + collectionTitle);
                setActionBarToShowTitleText(collectionTitle);
            }

            // fetch data based on the collection name
            if (titleObj != null) {
                collectionName = (String) titleObj;
                // For a collection named "classics" the tag becomes
                // "Kryten.CollectionListGrid.classics".
                trackingTag = "Kryten.CollectionListGrid." + collectionName;
                // The fetch starts only when a name is present, since the request is keyed by it.
                fetchData();
            }
        }
        else {
            Log.e(TAG, "Unable to get extras from intent, null!");
        }

        // OnOneClickListener wraps the handler; onClick then checks that the view really is the
        // add-all button.
        collectionAddAllButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                CollectionGridActivity.this.onClick(v);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-marks the collection entry in the navigation menu each time the screen returns to the
        // front.
        checkMenuItemById(R.id.nav_collection);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept in the inherited field so the base class can reach the menu items later.
        optionsMenu = menu;
        this.getMenuInflater().inflate(R.menu.tdp_options_menu_items, menu);

        MenuItem shareButton = menu.findItem(R.id.action_share);
        if (shareButton != null) {
            // The share item uses a custom action view, so the listener goes on that view rather
            // than through item selection.
            shareButton.getActionView().setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    //share collection via intent
                    if (mMovieCollection != null) {
                        // With a collection named "classics" and artwork movie 42 the text is the
                        // base URL followed by
                        // "/Collections/classics?src=android&artworkMovieId=42".
                        String url = getResources().getText(R.string.webBaseUrl).toString()
                                + "/Collections/"
                                + mMovieCollection.getName()
                                + "?src=android&artworkMovieId="
                                + mMovieCollection.getArtworkMovieId();

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                        startActivity(Intent.createChooser(shareIntent, "Share via"));

                        // The share event is logged only when analytics is switched on, with the
                        // collection id turned into a string.
                        if (Kryten.isGoogleAnalyticsAnswersEnabled()) {
                            Bundle shareParams = new Bundle();
                            shareParams.putString("location", "collection grid");
                            shareParams.putString("collectionId", String.valueOf(mMovieCollection.getId()));
                            shareParams.putString("collectionName", mMovieCollection.getName());
                            mFirebaseAnalytics.logEvent("share", shareParams);
                        }
                    }
                }
            });
        }

        // Called only after the menu has been inflated and stored.
        setQueueCountAndToolbarButtonListeners();

        return true;
    }

    @Override
    protected void fetchData() {

        // The request is asynchronous; the screen is built in the success callback, not here.
        MovieManager.getInstance().getCollection(collectionName, new PortalCallback<MovieCollectionPage>() {

            @Override
            public void success(MovieCollectionPage movieCollection) {
                showCollection(movieCollection);
            }

            @Override
            public void error(PortalClientError error) {
                Log.e(TAG, "Error getting movieList for genre. " + error.getMessage());

                // A communication error gets one automatic retry; any other error stops the
                // spinner and shows an alert that is given this activity as its retry callback.
                if (error instanceof PortalClientError.CommError) {
                    onRetry();
                }
                else {
                    hideLoadingSpinner();
                    Utils.showAlertDialog(getSupportFragmentManager(), error, CollectionGridActivity.this);
                }
            }
        });
    }

    /**
     * Shared by fetchData and onRetry, so both paths build the screen the same way.
     */
    private void showCollection(MovieCollectionPage movieCollection) {
        mMovieCollection = movieCollection;

        List<MovieList> mMovieLists = movieCollection.getGroups();

        Log.d(TAG, "Got numbers of movie lists; count=" + mMovieLists.size());

        // Title order: the intent title, otherwise the collection's title, otherwise the
        // collection name below, each applied only while the bar title is still null or empty.
        setTitleIfNotSet(movieCollection.getTitle());
        collectionAddAllButton.configure(movieCollection);

        // With no groups the grid stays empty and the description view is left untouched, though
        // the title and button are already set.
        if (mMovieLists.size() > 0) {
            // show the first list of the collection
            setTitleIfNotSet(collectionName);
            setMovies(mMovieLists.get(0));

            String description = movieCollection.getDescription();
            // A null or empty description removes the view from the layout instead of showing a
            // blank line.
            if(description != null && description.length() > 0) {
                descriptionView.setText(description);
            }
            else {
                // no description in this collection
                descriptionView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Util method to set the title if it's not already set.
     */
    protected void setTitleIfNotSet(String title) {
        // With no action bar nothing is set.
        ActionBar ab = getSupportActionBar();

        // Both null and "" count as unset, so any earlier non-empty title is kept.
        if (ab!= null && (ab.getTitle() == null || ab.getTitle().equals(""))) {
            // set the action bar title
            setActionBarToShowTitleText(title);
        }
    }

    /**
     * Try fetching the data again
     */
    @Override
    public void onRetry() {
        // Success sets the screen up as fetchData does.
        MovieManager.getInstance().getCollection(collectionName, new PortalCallback<MovieCollectionPage>() {
            @Override
            public void success(MovieCollectionPage movieCollection) {
                showCollection(movieCollection);
            }

            @Override
            public void error(PortalClientError error) {
                Log.e(TAG, "onRetry: Error getting movieList for genre. " + error.getMessage());
                hideLoadingSpinner();
                Utils.showAlertDialog(getSupportFragmentManager(), error, CollectionGridActivity.this);
            }
        });
    }

    @Override
    public boolean hasFinishedLoading() {
        // Cleared by onClick while a queue update runs and set again in every callback.
        return isContentLoaded;
    }
    @Override
    public View getSpinnerModalRootView() {
        // Root view that the loading spinner overlay covers.
        return findViewById(R.id.collection_grid_layout);
    }

    @Override
    protected int getContentLayout() {
        // Supplies the layout this grid screen inflates.
        return R.layout.content_collection_grid;
    }

    /**
     * Gives results only for a null argument, and looks only at the first group. If that group
     * holds movies 1, 2 and 3, with 1 at home and 2 in the active queue, the result is [3].
     */
    private List<Integer> getTitlesToBeAdded(String currentTitleId) {
        List<Integer> titlesToBeAdded = new ArrayList<>();
        List<MovieList> mg = mMovieCollection.getGroups();
        if (currentTitleId == null && mg != null) {
            // get movie ids for titles neither at home nor in queue
            List<MovieBase> df = mg.get(0).getMovies();
            for (MovieBase movie: df) {
                if (collectionAddAllButton != null &&
                        !collectionAddAllButton.getAtHomeTitles().contains(movie.getId()) &&
                        !collectionAddAllButton.getActiveMovies().contains(movie.getId()) &&
                        !collectionAddAllButton.getSavedMovies().contains(movie.getId())) {
                    titlesToBeAdded.add(movie.getId());
                }
            }
        }
        return titlesToBeAdded;
    }

    /**
     * Same scan as the add list, but keeps titles in the active or saved queue; at-home titles are
     * not removed. With 1 at home, 2 active and 3 saved the result is [2, 3].
     */
    private List<Integer> getTitlesToBeRemoved(String currentTitleId) {
        List<Integer> titlesToBeRemoved = new ArrayList<>();
        List<MovieList> mg = mMovieCollection.getGroups();
        if (currentTitleId == null && mg != null) {
            // get movie ids for titles currently in queue
            List<MovieBase> df = mg.get(0).getMovies();
            for (MovieBase movie: df) {
                if (collectionAddAllButton != null &&
                        (collectionAddAllButton.getActiveMovies().contains(movie.getId()) ||
                                collectionAddAllButton.getSavedMovies().contains(movie.getId()))) {
                    titlesToBeRemoved.add(movie.getId());
                }
            }
        }
        return titlesToBeRemoved;
    }

    /**
     * Logs a "select_content" event for an add to queue, only when analytics is enabled.
     */
    private void logGoogleAnalyticsAnswer(String name){
        if (Kryten.isGoogleAnalyticsAnswersEnabled()) {
            Bundle parms = new Bundle();
            parms.putString("method", "addToQueue");
            parms.putString("location", "collectionGrid");
            parms.putString("collectionName", name);
            mFirebaseAnalytics.logEvent("select_content", parms);
        }
    }

    /**
     * Attaches to the window's content root so it works from any callback, gives it a white
     * background and returns it so callers could change or dismiss it.
     */
    private Snackbar showSnackBar(String msg, int length) {
        Context context = getApplicationContext();
        Snackbar snackbar = Snackbar
                .make(getWindow().getDecorView().findViewById(android.R.id.content), msg, length);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        snackbar.show();
        return snackbar;
    }

    /**
     * Acts only for the add-all button, once a collection name is known and while the button
     * reports it can act.
     */
    public void onClick(View v) {
        if (v == collectionAddAllButton && collectionName != null && collectionAddAllButton.isEnabledForAction()) {
            // The rent state decides whether this click adds the titles or removes them.
            TitleActionButtons.Action action = TitleActionButtons.getActionByRentState(collectionAddAllButton.getRentState());
            // Marks the screen as loading until a queue callback finishes.
            isContentLoaded = false;

            // Disabled first so a second tap cannot start another request; each callback below
            // enables it again.
            collectionAddAllButton.disable();
            Kryten.showLoadingSpinner(this, 0, 0.5f, true);

            switch (action) {
                case ADD:
                    List<Integer> titlesToBeAdded = getTitlesToBeAdded(null);
                    final AppCompatActivity activity = this;
                    // One batch request for all missing titles, tagged with the
                    // collection-specific tracking tag.
                    QueueManager.getInstance().addAllToQueue(titlesToBeAdded, new PortalCallback<QueueUpdateResult>() {
                            @Override
                            public void success(QueueUpdateResult result) {
                                isContentLoaded = true;
                                Kryten.hideLoadingSpinner(activity);
                                // Either ADDED or SAVED counts as success; SAVED means the titles
                                // went to the saved queue, so the message says so.
                                if(result.getStatus() == QueueUpdateResult.Status.ADDED || result.getStatus() == QueueUpdateResult.Status.SAVED) {
                                    logGoogleAnalyticsAnswer(mMovieCollection.getName());
                                    // The SAVED case shows "Added collection to Saved Queue";
                                    // ADDED shows the plain queue message.
                                    String statusText = result.getStatus().equals(QueueUpdateResult.Status.SAVED)? "Added collection to Saved Queue" : "Added collection to Queue ";
                                    showSnackBar(statusText, Snackbar.LENGTH_LONG);
                                    updateQueueCounter();
                                    collectionAddAllButton.refresh();
                                    collectionAddAllButton.enable();
                                }
                                else {
                                    // Any other status is treated as a failure: the counter is not
                                    // updated, but the button is refreshed and enabled so the user
                                    // can try again.
                                    Log.e(TAG, "Error adding collection to queue: " + mMovieCollection.getName()
                                            + " status:" + result.getStatus().toString());
                                    showSnackBar("There was a problem adding this collection to your queue.", Snackbar.LENGTH_LONG);
                                    collectionAddAllButton.refresh();
                                    collectionAddAllButton.enable();
                                }
                            }

                            @Override
                            public void error(PortalClientError err) {
                                // On a request error the button is enabled but not refreshed, so
                                // it keeps the state it had before the click.
                                isContentLoaded = true;
                                Kryten.hideLoadingSpinner(activity);
                                Log.e(TAG, "Error adding collection to queue: " + mMovieCollection.getName());
                                Log.e(TAG, err.getMessage());
                                // The alert here is given no retry callback.
                                Utils.showAlertDialog(getSupportFragmentManager(), err);
                                collectionAddAllButton.enable();
                            }
                        }, trackingTag);

                    break;
                            
                case REMOVE:
                    List<Integer> titlesToBeRemoved = getTitlesToBeRemoved(null);
                    final AppCompatActivity appCompatActivity = this;
                    // No tracking tag is passed, and any success counts as removed without a
                    // status check.
                    QueueManager.getInstance().removeAllFromQueue(titlesToBeRemoved, new PortalCallback<QueueUpdateResult>() {
                                @Override
                                public void success(QueueUpdateResult result) {
                                    isContentLoaded = true;

                                    Kryten.hideLoadingSpinner(appCompatActivity);

                                    showSnackBar("Removed collection from Queue", Snackbar.LENGTH_SHORT);
                                    updateQueueCounter();
                                    collectionAddAllButton.refresh();
                                    collectionAddAllButton.enable();
                                }

                                @Override
                                public void error(PortalClientError err) {
                                    // Mirrors the add error path: clear loading, hide the spinner,
                                    // log, alert and enable the button.
                                    isContentLoaded = true;
                                    Kryten.hideLoadingSpinner(appCompatActivity);
                                    Log.e(TAG, "Error removing collection to queue: " + mMovieCollection.getName());
                                    Log.e(TAG, err.getMessage());
                                    Utils.showAlertDialog(getSupportFragmentManager(), err);
                                    collectionAddAllButton.enable();
                                }
                            }
                    );

                    break;
            }
        }
    }
}
