/*
 * Shows one movie collection as a screen. It reads a collection name and title from the launching
 * intent, fetches the collection page from MovieManager, then adds a description and, for each
 * group, a header row with a bulk queue button above a horizontal boxshot list. A communication
 * error during the fetch leads to one automatic retry through onRetry, and other failures hide the
 * spinner and show an alert. The page is kept in mMovieCollection, which the row builder, the
 * share action and the queue handlers all read. Tapping a group's button sends that group's
 * eligible titles to QueueManager to add or remove, and isContentLoaded stays false while that
 * request runs.
 */
package com.elmenix.kryten.collections;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.activities.LoadingSpinnerActivity;
import com.elmenix.kryten.global.activities.RowActivity;
import com.elmenix.kryten.global.dialogs.RetryCallback;
import com.elmenix.kryten.global.dialogs.Utils;
import com.elmenix.kryten.global.ui.BoxshotRowRecyclerViewAdapter;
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
import com.netflix.portal.model.movie.MoviePage;
import com.netflix.portal.model.queue.QueueUpdateResult;

import java.util.ArrayList;
import java.util.List;

public class CollectionRowActivity extends RowActivity implements RetryCallback, LoadingSpinnerActivity {

    /**
     * Intent extra keys: the name selects which collection to fetch, and the title, when present,
     * is shown in the action bar before any data arrives.
     */
    public static final String INTENT_COLLECTIONLIST_NAME = "collectionListName";
    public static final String INTENT_COLLECTIONLIST_TITLE = "collectionListTitle";
    protected static final String TAG = "CollectionListRow";

    protected String collectionName;
    protected String collectionTitle;
    /**
     * Suffixed with "." plus the collection name in onCreate, so a collection named "Noir" gives
     * "Kryten.CollectionListRow.Noir". It is passed only with add-all requests.
     */
    protected String trackingTag = "Kryten.CollectionListRow";
    protected TextView descriptionView;
    /**
     * Null until the first successful fetch. Rows, the share action and the title-selection
     * helpers all read the groups and name from this page.
     */
    protected MovieCollectionPage mMovieCollection;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViewById finds row_layout only once a content view is set, so this lookup must come
        // after super.onCreate.
        linearLayoutView = findViewById(R.id.row_layout);
        Intent callingIntent = getIntent();
        if (callingIntent.getExtras() != null) {
            Object intentExtra = callingIntent.getExtras().get(INTENT_COLLECTIONLIST_NAME);
            Object continuingTag = callingIntent.getExtras().get(INTENT_COLLECTIONLIST_TITLE);
            // The title is applied before fetchData so that setTitleIfNotSet later sees a
            // non-empty title and keeps this one instead of the page's own title.
            if (continuingTag != null) {
                collectionTitle = (String) continuingTag;

                Log.d(TAG, "set ActionBar and Title Text = " + collectionTitle);
                setActionBarToShowTitleText(collectionTitle);
            }
            // Without a name extra no fetch is started and no rows are built.
            if (intentExtra != null) {
                collectionName = (String) intentExtra;
                trackingTag += ("." + collectionName);
                fetchData();
            }

        } else {
            Log.e(TAG, "Unable to get extras from intent, null!");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkMenuItemById(R.id.nav_collection);
    }

    @Override
    protected void fetchData() {
        // On success the page is rendered. A CommError leads into onRetry, whose own error path
        // shows an alert instead of retrying again, so each fetch retries automatically at most
        // once.
        MovieManager.getInstance().getCollection(collectionName, new PortalCallback<MovieCollectionPage>() {
            @Override
            public void success(final MovieCollectionPage collectionListRowPage) {
                showCollection(collectionListRowPage);
            }

            @Override
            public void error(PortalClientError portalClientError) {
                Log.d(TAG, "Unable to fetch data for collection list :/" + collectionName + "error: " + portalClientError.getMessage());
                if (portalClientError instanceof PortalClientError.CommError) {
                    onRetry();
                } else {
                    hideLoadingSpinner();
                    // This activity is passed as the RetryCallback, so the dialog can call onRetry
                    // to fetch again.
                    Utils.showAlertDialog(getSupportFragmentManager(), portalClientError, CollectionRowActivity.this);

                }
            }
        });
    }

    /**
     * Stores the page first, because displayRows passes mMovieCollection to each
     * CollectionAllButton. The description is added to linearLayoutView before the rows, so it
     * sits above them.
     */
    private void showCollection(MovieCollectionPage collectionListRowPage) {
        mMovieCollection = collectionListRowPage;
        final List<MovieList> collectionListRows = collectionListRowPage.getGroups();

        Log.d(TAG, "Got numbers of movie lists; count=" + collectionListRows.size());

        //If ActionBar title not set, then set here
        setTitleIfNotSet(collectionListRowPage.getTitle());
        //Add Description to UI
        descriptionView = new TextView(getApplicationContext(), null, 0, R.style.TextDropShadowSharp);
        descriptionView.setText(collectionListRowPage.getDescription());

        // Margins are 8dp at the sides, 16dp above and 20dp below, each converted to pixels
        // through Kryten.convertDpToPixel.
        int sidePaddings = (int) Kryten.convertDpToPixel(8, getApplicationContext());
        Log.d(TAG, "sideMargin 8dp=" + sidePaddings + " pixel");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(sidePaddings, (int) Kryten.convertDpToPixel(16, getApplicationContext()), sidePaddings, (int) Kryten.convertDpToPixel(20, getApplicationContext()));
        descriptionView.setLayoutParams(layoutParams);
        // applyDimension converts 2dp to pixels using the display density, for example 6px at
        // density 3.0; the multiplier of 1 leaves the normal line height unchanged.
        descriptionView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()), 1);
        // These padding values are raw pixels, not dp, unlike the margins above.
        descriptionView.setPadding(16, 0, 16, 0);
        descriptionView.setTextColor(Color.WHITE);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        linearLayoutView.addView(descriptionView);


        displayRows(collectionListRows);
    }

    @Override
    public void onRetry() {

        // This retry loads the collection named in the intent again and displays its groups.
        MovieManager.getInstance().getCollection(collectionName, new PortalCallback<MovieCollectionPage>() {
            @Override
            public void success(MovieCollectionPage moviePage) {
                showCollection(moviePage);
            }

            @Override
            public void error(PortalClientError portalClientError) {
                Log.d(TAG, "onRetry: Unable to fetch data for Collections row :/");
                hideLoadingSpinner();
                // The alert again receives this activity as RetryCallback, so the user can keep
                // retrying by hand even though no automatic retry follows.
                Utils.showAlertDialog(getSupportFragmentManager(), portalClientError, CollectionRowActivity.this);
            }
        });
    }

    /**
     * Changes the action bar only when one exists and its title is null or empty, so a title
     * already taken from the intent wins over the page title.
     */
    protected void setTitleIfNotSet(String newTitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && (actionBar.getTitle() == null || actionBar.getTitle().equals(""))) {
            //Add title to actionbar
            setActionBarToShowTitleText(newTitle);
        }
    }

    @Override
    protected void displayRows(List<MovieList> rows) {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // widthPixels is the physical display width and drives the name column width below.
        int width = metrics.widthPixels;

        for (final MovieList movieList : rows) {
            Log.d(TAG, "Creating row: " + movieList.getName());
            RelativeLayout componentHolder = new RelativeLayout(getApplicationContext());
            RelativeLayout.LayoutParams componentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            componentLayoutParams.setMargins(0, 8, 0, 0);
            componentHolder.setLayoutParams(componentLayoutParams);

            final CollectionAllButton collectAllButton =
                    (CollectionAllButton) getLayoutInflater().inflate(R.layout.collection_all_button, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Right and bottom alignment, plus the 128px top margin that matches the name's 128px
            // top padding, places the button beside the name text at the right edge.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.setMargins(24, 128, 16, 0);
            collectAllButton.setLayoutParams(layoutParams);
            // Links the button to the whole collection and to this group's name. onClick later
            // reads that group name back to find which titles to send.
            collectAllButton.configure(mMovieCollection, movieList.getName());
            final CollectionRowActivity activity = this;
            collectAllButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // Every button routes to the activity's onClick, which tells buttons apart by
                    // the group name each one carries.
                    activity.onClick(v);
                }
            });

            final TextView rowNameText = new TextView(getApplicationContext(), null, 0, R.style.TextDropShadowSharp);
            RelativeLayout.LayoutParams rowNameLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rowNameLayoutParams.setMargins(16, 0, 0, 0);
            rowNameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rowNameLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rowNameText.setLayoutParams(rowNameLayoutParams);
            // The name is capped at two lines and kept narrower than the screen, leaving space on
            // the right for the button.
            rowNameText.setMaxLines(2);
            rowNameText.setText(movieList.getName());
            rowNameText.setPadding(0, 128, 32, 0);
            // Width brackets are in pixels. For example, 1080px is at least 800, so the name gets
            // 0.65 × 1080 = 702px; 720px falls in the middle bracket and gets 0.6 × 720 = 432px.
            if (width < 600) {
                rowNameText.setWidth((int) (width * 0.55));
            } else if (width < 800) {
                rowNameText.setWidth((int) (width * 0.6));
            } else {
                rowNameText.setWidth((int) (width * 0.65));
            }

            rowNameText.setTextColor(Color.WHITE);
            rowNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

            componentHolder.addView(rowNameText);
            componentHolder.addView(collectAllButton);
            linearLayoutView.addView(componentHolder);

            //Configure Recycler View
            RecyclerView recyclerView = new RecyclerView(getApplicationContext());
            // Each row uses a horizontal LinearLayoutManager, so its boxshots scroll sideways
            // while the rows stack vertically in the parent.
            recyclerView.setHasFixedSize(true);
            recyclerView.setPadding(0, 48, 0, 0);

            BoxshotRowRecyclerViewAdapter adapter = new BoxshotRowRecyclerViewAdapter(movieList);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            linearLayoutView.addView(recyclerView);
        }
        // Set only after every row has been added. hasFinishedLoading reports this flag to the
        // loading spinner.
        isContentLoaded = true;
    }

    @Override
    public boolean hasFinishedLoading() {
        return isContentLoaded;
    }

    @Override
    public View getSpinnerModalRootView() {
        // The view the loading spinner treats as its modal root.
        return findViewById(R.id.row_constraint_layout);
    }

    @Override
    protected void setContentView() {
        // The layout is set before the spinner is shown, since the spinner needs the views of this
        // layout. The delay comes from an integer resource.
        setContentView(R.layout.activity_row_layout);
        Kryten.showLoadingSpinner(this, getResources().getInteger(R.integer.loadingSpinnerDefaultDisplayDelay), false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept in the inherited optionsMenu field before setQueueCountAndToolbarButtonListeners
        // runs at the end of this method.
        optionsMenu = menu;

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.tdp_options_menu_items, menu);

        MenuItem shareItem = menu.findItem(R.id.action_share);
        if (shareItem != null) {
            shareItem.getActionView().setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    // Before a successful load there is no collection, so the tap does nothing.
                    if (mMovieCollection != null) {
                        String webBaseUrl = getResources().getText(R.string.webBaseUrl).toString();
                        // For example, collection name "Noir" with artwork movie id 42 gives
                        // webBaseUrl + "/Collections/Noir?src=android&artworkMovieId=42".
                        String collectionUrl = webBaseUrl + "/Collections/" + mMovieCollection.getName() + "?src=android&artworkMovieId=" + mMovieCollection.getArtworkMovieId();
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, collectionUrl);
                        CollectionRowActivity.this.startActivity(Intent.createChooser(sharingIntent, "Share via"));

                        // The analytics event is logged only when Kryten enables it, and only
                        // after the chooser has been started.
                        if (Kryten.isGoogleAnalyticsAnswersEnabled()) {
                            Bundle itemBundle = new Bundle();
                            itemBundle.putString("location", "collection row");
                            itemBundle.putString("collectionId", String.valueOf(mMovieCollection.getId()));
                            itemBundle.putString("collectionName", mMovieCollection.getName());

                            mFirebaseAnalytics.logEvent("share", itemBundle);
                        }
                    }
                }
            });
        }

        setQueueCountAndToolbarButtonListeners();

        return true;
    }

    /**
     * Acts only on a CollectionAllButton, only after a collection name came from the intent, and
     * only while the button reports it is enabled for action.
     */
    public void onClick(View view) {
        final Handler handler = new Handler(Looper.getMainLooper());
        if (view instanceof CollectionAllButton) {
            if (collectionName != null) {
                final CollectionAllButton collectAllButton = (CollectionAllButton) view;
                if (collectAllButton.isEnabledForAction()) {
                    // The button's rent state decides whether this tap adds the group's titles to
                    // the queue or removes them.
                    TitleActionButtons.Action action = TitleActionButtons.getActionByRentState(collectAllButton.getRentState());
                    // Clears the loaded flag, disables the button against a second tap, and shows
                    // the spinner with no delay before the request starts. Each callback path
                    // restores the flag and hides the spinner.
                    isContentLoaded = false;
                    collectAllButton.disable();
                    Kryten.showLoadingSpinner(this, 0L, 0.5f, false);
                    switch (action) {
                        case ADD:
                            // Holds only the group's titles not already at home, active or saved.
                            // The list may be empty.
                            List<Integer> listOfMovieIds = getTitlesToBeAdded(collectAllButton);
                            QueueManager.getInstance().addAllToQueue(listOfMovieIds, new PortalCallback<QueueUpdateResult>() {
                                @Override
                                public void success(QueueUpdateResult queueUpdateResult) {
                                    isContentLoaded = true;
                                    Kryten.hideLoadingSpinner(CollectionRowActivity.this);
                                    // Only ADDED and SAVED count as success. Any other status is
                                    // reported as a failure, and the button is refreshed and
                                    // enabled again.
                                    if ((queueUpdateResult.getStatus() != QueueUpdateResult.Status.ADDED) && queueUpdateResult.getStatus() != (QueueUpdateResult.Status.SAVED)) {
                                        //Error
                                        Log.e(TAG, "Error adding collection to queue: " + mMovieCollection.getName() + " status:" + queueUpdateResult.getStatus().toString());
                                        showSnackBar("There was a problem adding this collection to your queue.", Snackbar.LENGTH_LONG);
                                        collectAllButton.refresh();
                                        collectAllButton.enable();
                                    } else {
                                        //Success
                                        logGoogleAnalyticsAnswer(mMovieCollection.getName());
                                        updateQueueCounter();
                                        //Re-enable the collectAll button
                                        collectAllButton.refresh();
                                        collectAllButton.enable();
                                        // SAVED means the titles went to the Saved Queue, and the
                                        // snackbar message says so.
                                        String message = queueUpdateResult.getStatus().equals(QueueUpdateResult.Status.SAVED) ? "Added collection to Saved Queue" : "Added collection to Queue ";
                                        showSnackBar(message, Snackbar.LENGTH_LONG);

                                    }
                                }

                                @Override
                                public void error(PortalClientError portalClientError) {
                                    isContentLoaded = true;
                                    Kryten.hideLoadingSpinner(CollectionRowActivity.this);
                                    Log.e(TAG, "Error adding collection to queue: " + mMovieCollection.getName() + ":" + collectAllButton.getGroupName());
                                    Log.e(TAG, portalClientError.getMessage());

                                    // Unlike the fetch errors, no RetryCallback is passed here.
                                    // Re-enabling the button is what lets the user try again.
                                    Utils.showAlertDialog(getSupportFragmentManager(), portalClientError);
                                    //Re-enable the button to retry
                                    collectAllButton.enable();
                                }
                            }, trackingTag);
                            break;
                        case REMOVE:
                            // Holds only the group's titles that are active or saved in the queue.
                            List<Integer> listOfMovieIdsToRemove = getTitlesToBeRemoved(collectAllButton);
                            QueueManager.getInstance().removeAllFromQueue(listOfMovieIdsToRemove, new PortalCallback<QueueUpdateResult>() {
                                @Override
                                public void success(QueueUpdateResult queueUpdateResult) {
                                    isContentLoaded = true;
                                    Kryten.hideLoadingSpinner(CollectionRowActivity.this);
                                    //Success
                                    updateQueueCounter();
                                    //Re-enable the collectAll button
                                    collectAllButton.refresh();
                                    collectAllButton.enable();
                                    showSnackBar("Removed collection from Queue", Snackbar.LENGTH_SHORT);
                                }

                                @Override
                                public void error(PortalClientError portalClientError) {
                                    isContentLoaded = true;
                                    Kryten.hideLoadingSpinner(CollectionRowActivity.this);
                                    Log.e(TAG, "Error removing collection to queue: " + mMovieCollection.getName());
                                    Log.e(TAG, portalClientError.getMessage());

                                    Utils.showAlertDialog(getSupportFragmentManager(), portalClientError);
                                    //Re-enable the button to retry
                                    collectAllButton.enable();
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }


    /**
     * Selects the movies of the group whose name matches the button's group name, ignoring case.
     * The first match wins, and no match leaves the list empty. With no group name, the first
     * group is used. A movie is kept only if its id is absent from the button's at-home, active
     * and saved sets. For example, ids 1, 2, 3 with 2 active and 3 at home give [1].
     */
    private List<Integer> getTitlesToBeAdded(CollectionAllButton addAllButton) {
        String groupName = addAllButton.getGroupName();
        List<Integer> movieIds = new ArrayList<>();
        List<MovieList> movieListCollection = mMovieCollection.getGroups();
        List<MovieBase> movies = new ArrayList<>();
        if (movieListCollection != null) {
            if (groupName != null) {
                for (MovieList ml : movieListCollection) {
                    if (groupName.equalsIgnoreCase(ml.getName())) {
                        movies = ml.getMovies();
                        break;
                    }
                }
            } else {
                movies = movieListCollection.get(0).getMovies();
            }
            for (MovieBase m : movies) {
                if (addAllButton != null && (!addAllButton.getAtHomeTitles().contains(m.getId()) && !addAllButton.getActiveMovies().contains(m.getId()) && !addAllButton.getSavedMovies().contains(m.getId()))) {
                    movieIds.add(m.getId());
                }
            }
        }
        return movieIds;
    }

    /**
     * Uses the same group lookup as getTitlesToBeAdded but keeps ids that are active or saved. For
     * example, ids 1, 2, 3 with 2 active and 3 saved give [2, 3]. A title that is only at home is
     * never removed.
     */
    private List<Integer> getTitlesToBeRemoved(CollectionAllButton addAllButton) {
        String groupName = addAllButton.getGroupName();
        List<Integer> movieIds = new ArrayList<>();
        List<MovieList> movieListCollection = mMovieCollection.getGroups();
        List<MovieBase> movies = new ArrayList<>();
        if (movieListCollection != null) {
            if (groupName != null) {
                for (MovieList ml : movieListCollection) {
                    if (groupName.equalsIgnoreCase(ml.getName())) {
                        movies = ml.getMovies();
                        break;
                    }
                }
            } else {
                movies = movieListCollection.get(0).getMovies();
            }
            for (MovieBase m : movies) {
                if (addAllButton != null && (addAllButton.getActiveMovies().contains(m.getId()) || addAllButton.getSavedMovies().contains(m.getId()))) {
                    movieIds.add(m.getId());
                }
            }
        }
        return movieIds;
    }

    /**
     * The parameter hides the collectionName field. Callers pass mMovieCollection.getName(), the
     * page's own name, rather than the name from the intent.
     */
    private void logGoogleAnalyticsAnswer(String collectionName) {
        if (Kryten.isGoogleAnalyticsAnswersEnabled()) {
            Bundle bundle = new Bundle();
            bundle.putString("method", "addToQueue");
            bundle.putString("location", "collectionRow");
            bundle.putString("collectionName", collectionName);
            mFirebaseAnalytics.logEvent("select_content", bundle);
        }
    }

    private Snackbar showSnackBar(String text, int duration) {
        Context context = getApplicationContext();
        // Anchored to android.R.id.content under the window's decor view, so it appears over the
        // whole activity.
        Snackbar snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), text, duration);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        snackbar.show();
        // Returned so a caller could change the snackbar further. The callers in this class ignore
        // it.
        return snackbar;
    }
}
