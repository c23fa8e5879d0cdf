/*
 * Shows one row per disc of a season, each with its own queue button, plus an optional header
 * button that queues or removes the whole season, and sends the matching add or remove request to
 * the queue service when a button is tapped. configure(Season, SeasonPicker) must run after the
 * layout's children exist: it finds the child views, stores the season and draws the rows, and
 * later refresh calls redraw from the stored season. Every tap goes to onClick, which disables the
 * tapped button and starts its spinner, posts the request after a resource-defined delay, and on
 * success reloads the title from the server. The reload redraws this picker and the season picker
 * and enables the button again. Errors undo the spinners and enabled flags and show an alert
 * dialog.
 */
package com.elmenix.kryten.global.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.activities.DvdAppCompatActivity;
import com.elmenix.kryten.global.activities.DvdAppCompatMenuActivity;
import com.elmenix.kryten.global.activities.TitleDetailActivity;
import com.elmenix.kryten.global.dialogs.Utils;
import com.elmenix.kryten.global.util.Kryten;
import com.elmenix.kryten.global.util.Movies;
import com.elmenix.kryten.global.util.ShowsAndSeasons;
import com.elmenix.kryten.global.util.Strings;
import com.elmenix.kryten.global.util.TitleActionButtons;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.netflix.portal.client.MovieManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.client.QueueManager;
import com.netflix.portal.model.movie.Disc;
import com.netflix.portal.model.movie.Movie;
import com.netflix.portal.model.movie.Season;
import com.netflix.portal.model.movie.Show;
import com.netflix.portal.model.queue.QueueUpdateResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The view holds three pieces of state between calls: the current season, the rebuilt list of disc
 * buttons and the flag saying whether the header button is in use.
 */
public class DiscPicker extends LinearLayout {
    /**
     * Log tag only; trackingTag below is the value sent with add requests.
     */
    private static final String TAG = "DiscPicker";
    private static final String trackingTag = "Kryten.DiscPicker";
    /**
     * Set only when the season picker's activity is a TitleDetailActivity; otherwise it stays null
     * and null is what the add calls receive.
     */
    private String parentTrackingTag;

    /**
     * Null until configure or refresh supplies one, and drawDiscs draws nothing while it is null.
     */
    private Season season;
    private SeasonPicker seasonPicker;

    /**
     * Recorded by drawHeadingView and read by refresh() to decide whether the header button should
     * be refreshed too.
     */
    private boolean showAllButton;
    private LinearLayout discPickerHeaderLayout;
    private TextView headerTextView;
    private DiscPickerAllButton allButton;
    private LinearLayout discsLayout;

    /**
     * Rebuilt on every drawDiscs call, in the same order as the season's discs, so spinner
     * toggling reaches only the buttons currently on screen.
     */
    private List<DiscPickerButton> discButtons = new ArrayList<>();

    public DiscPicker(Context context) { super(context); }

    public DiscPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks up the child views by id, so it must run once the children have been inflated; before
     * that each lookup returns null.
     */
    protected void configure() {
        this.discPickerHeaderLayout = findViewById(R.id.disc_picker_header);
        this.headerTextView = findViewById(R.id.disc_picker_header_text);
        this.allButton = findViewById(R.id.all_discs_button);
        this.discsLayout = findViewById(R.id.disc_layout);
    }

    /**
     * The order matters: the child lookup must come first because drawDiscs needs discsLayout, and
     * the season must be stored before drawing because drawDiscs returns early on a null season.
     * seasonPicker must be non-null, since its activity is read below.
     */
    public void configure(Season season, SeasonPicker seasonPicker) {
        configure();
        this.season = season;
        this.seasonPicker = seasonPicker;
        drawDiscs();
        AppCompatActivity parentActivity = seasonPicker.getActivity();
        if(parentActivity instanceof TitleDetailActivity){
            this.parentTrackingTag = ((TitleDetailActivity) parentActivity).getParentTrackingTag();
        }
    }

    /**
     * Clears and rebuilds the disc area from the stored season and then makes this view visible.
     * It draws disc rows when the season has discs and a disc format available now or soon. When
     * the host is a TitleDetailActivity and the season is streaming only, it shows just the
     * formats. Otherwise it shows a "not on disc yet" message and hides the formats view.
     */
    public void drawDiscs() {
        Log.d(TAG, "Drawing discs");
        if (season != null) {
            // The list must be non-null, because its size is read below; an empty list falls
            // through to the streaming or not-on-disc branches.
            List<Disc> discs = season.getDiscs();
            // Both the views and the button list are cleared, so stale buttons from an earlier
            // draw are neither shown nor toggled by toggleIndividualDiscButtonSpinners.
            this.discsLayout.removeAllViews();
            this.discButtons.clear();

            Context context = getContext();
            // A divider always leads the area, even in the not-on-disc branch.
            addDividerView(context, discsLayout);

            // Formats are filtered before either availability check, so both branches judge the
            // same filtered set.
            if(discs.size() > 0 && Movies.isAvailableNowOrSoonOnADiscFormat(Movies.filterFormats(this.season.getFormats()))) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // One-based label counter, also used to decide whether another divider follows.
                int discCount = 1;
                for (Disc disc : discs) {
                    // Inflated with attachToRoot false, so the row takes discsLayout's layout
                    // params but is added only after its text and button are set up.
                    View discPickerRow = inflater.inflate(R.layout.disc_picker_row, this.discsLayout, false);
                    TextView discRowText = discPickerRow.findViewById((R.id.disc_row_text));

                    DiscPickerButton discButton = discPickerRow.findViewById(R.id.disc_picker_button);

                    // For the second disc this gives "Disc 2: <synopsis>", with only "Disc 2" set
                    // in bold.
                    String discNumber = "Disc " + discCount;
                    String discRowTextValue = discNumber + ": " + disc.getSynopsis();
                    discRowText.setText(Strings.boldTextInString(discRowTextValue, discNumber));

                    // The button is given its disc here; onClick later reads the disc, its id and
                    // its rent state back from the button.
                    discButton.configure(disc);
                    DiscPicker discPickerContext = this;
                    // OnOneClickListener forwards to onClick(View), so disc buttons and the header
                    // button share one handler that tells them apart by identity and type.
                    discButton.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            discPickerContext.onClick(v);
                        }
                    });
                    // Added to the list in the same loop that adds the row, keeping the list and
                    // the rows in step.
                    this.discButtons.add(discButton);
                    this.discsLayout.addView(discPickerRow);

                    // A divider goes between rows only: with 3 discs the area is divider, row 1,
                    // divider, row 2, divider, row 3, so 3 dividers in all and none after the last
                    // row.
                    if (discCount < discs.size()) {
                        addDividerView(context, discsLayout);
                    }
                    discCount++;
                }

                // populate the formats on the title detail page
                if (context instanceof TitleDetailActivity) {
                    ((TitleDetailActivity) context).displayFormats(findViewById(R.id.tdp_formats_view), null, this.season, false);
                    (findViewById(R.id.tdp_formats_bottom_line_divider)).setVisibility(View.VISIBLE);
                }

            } else if ((context instanceof TitleDetailActivity) && Movies.isOnlyAvailableOnStreaming(Movies.filterFormats(this.season.getFormats()))) {
                ((TitleDetailActivity) context).displayFormats(findViewById(R.id.tdp_formats_view), null,  this.season, false);
                (findViewById(R.id.tdp_formats_bottom_line_divider)).setVisibility(View.VISIBLE);
            } else {
                // The message is built from the season's name and added as a plain TextView in
                // place of any rows.
                TextView disc_not_avail = new TextView(context);
                disc_not_avail.setText(this.season.getName() + " is not on disc yet. Save it and get it when it's available.");

                LinearLayout.LayoutParams discNotAvailLayout = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                );
                // 30 / 2 is integer division, giving 15 dp, which is converted to pixels and used
                // as the top and bottom margin.
                int marginPx = (int) Kryten.convertDpToPixel(30 / 2, context);
                discNotAvailLayout.setMargins(0, marginPx, 0, marginPx);
                disc_not_avail.setLayoutParams(discNotAvailLayout);

                this.discsLayout.addView(disc_not_avail);

                (findViewById(R.id.tdp_formats_view)).setVisibility(View.GONE);
                (findViewById(R.id.tdp_formats_bottom_line_divider)).setVisibility(View.GONE);
            }
            // Runs in all three branches, so the view is made visible even when it only holds the
            // message.
            show();
        }
    }

    private void addDividerView(Context context, LinearLayout discPickerLayout) {
        View dividerView = new View(context);

        LayoutParams dividerViewParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                3);
        dividerViewParams.setMargins(0, 0, 0, 0);
        dividerView.setLayoutParams(dividerViewParams);

        Drawable dividerShadow = ContextCompat.getDrawable(context, R.drawable.tdp_line_divider);
        dividerView.setBackground(dividerShadow);
        discPickerLayout.addView(dividerView);
    }

    /**
     * The header button is always hidden first. It is configured, which also shows it, only when
     * showAllButton is true and a season is already stored. Calling this before configure
     * therefore leaves it hidden. Without the header layout only the flag is recorded.
     */
    public void drawHeadingView(String heading, boolean showAllButton) {
        this.showAllButton = showAllButton;
        if (discPickerHeaderLayout != null) {
            if (this.headerTextView != null) {
                this.headerTextView.setText(heading);
            }

            if (this.allButton != null) {
                this.allButton.hide();
                if (showAllButton && (this.season != null)) {
                    this.allButton.configure(this.season);
                    DiscPicker discPickerContext = this;
                    this.allButton.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            discPickerContext.onClick(v);
                        }
                    });
                }
            }
        }
    }

    /**
     * A null season is ignored and the current one is kept.
     */
    public void refresh(Season season) {
        if (season != null) {
            this.season = season;
            refresh();
        }
    }

    /**
     * The header button is refreshed only when drawHeadingView asked for it and a season exists;
     * the disc rows are always redrawn.
     */
    private void refresh() {
        if (this.showAllButton) {
            if (this.season != null) {
                if (this.allButton != null) {
                    this.allButton.refresh(this.season);
                }
            }
        }
        drawDiscs();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    // utility function to call in the onClick
    public void updateQueueCounter() {
        // Only a host that is a DvdAppCompatMenuActivity updates its queue counter; any other host
        // makes this a no-op.
        Context parentContext = getContext();
        if (parentContext instanceof DvdAppCompatMenuActivity) {
            ((DvdAppCompatMenuActivity) parentContext).updateQueueCounter();
        }
    }

    /**
     * Called once before a season request and once again when it finishes or fails, so each disc
     * button's enabled state is flipped and then flipped back. The spinner is toggled only on
     * buttons whose rent state the action would change: RENT or SAVE for ADD, and IN_QUEUE or
     * SAVED for REMOVE. For example, a disc in RENT state during ADD is disabled and spins on the
     * first call and is enabled and stops on the second, while an AT_HOME disc only flips its
     * enabled state. A null action changes nothing.
     */
    public void toggleIndividualDiscButtonSpinners(TitleActionButtons.Action action) {
        if (action != null) {
            for (DiscPickerButton discButton : this.discButtons) {
                // The rent state is read before the enabled flag is flipped.
                Movie.RentState discRentState = discButton.getRentState();
                if (discButton.isEnabledForAction()) {
                    discButton.disable();
                } else {
                    discButton.enable();
                }

                boolean spinnerShouldBeVisible = false;
                if (((discRentState == Movie.RentState.RENT) || (discRentState == Movie.RentState.SAVE)) && (action == TitleActionButtons.Action.ADD)) {
                    spinnerShouldBeVisible = true;
                }

                if (((discRentState == Movie.RentState.IN_QUEUE) || (discRentState == Movie.RentState.SAVED)) && (action == TitleActionButtons.Action.REMOVE)) {
                    spinnerShouldBeVisible = true;
                }

                if (spinnerShouldBeVisible) {
                    discButton.toggleSpinner();
                }
            }
        }
    }

    /**
     * Handles two kinds of views: the header button, when enabled and a season is set, and any
     * DiscPickerButton that is enabled. Taps on other views, and on disabled buttons, do nothing.
     */
    public void onClick(View v) {

        // Bound to the main looper, so the delayed request is started on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());

        // Compared by identity, since the header button is the one stored view of its kind.
        if ((v == this.allButton) && (this.season != null) && (this.allButton.isEnabledForAction())) {
            final int seasonId = this.season.getId();
            // The action comes from the season's rent state and may be null when no action matches
            // it.
            final TitleActionButtons.Action action = TitleActionButtons.getActionByRentState(this.season.getRentState());
            // Disabling before the delay makes repeat taps during the delay and the request fail
            // the enabled check above.
            this.allButton.disable();
            toggleIndividualDiscButtonSpinners(action);

            // A positive id and a known action are both needed; otherwise the spinner flip is
            // undone at once and nothing is sent.
            if ((seasonId > 0) && (action != null)) {
                // The request is held back by the queueActionButtonDelay resource value in
                // milliseconds.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Shared by both actions to reload the title after a queue change. Only a
                        // Show result is handled: it undoes the spinner flip, refreshes the season
                        // picker, redraws this picker from the reloaded season with the same id,
                        // and enables the header button again.
                        final PortalCallback refreshShowCallback = new PortalCallback<Movie>() {
                            @Override
                            public void success(Movie movie) {
                                if (movie instanceof Show) {
                                    toggleIndividualDiscButtonSpinners(action);
                                    Show show = (Show) movie;
                                    // Looked up by the id captured at tap time; if the reloaded
                                    // show has no such season, no redraw happens.
                                    Season season = show.getSeason(seasonId);
                                    if (seasonPicker != null) {
                                        seasonPicker.refresh(show);
                                    }
                                    if (season != null) {
                                        refresh(season);
                                    }
                                    allButton.enable();
                                }

                            }

                            @Override
                            public void error(PortalClientError e) {
                                toggleIndividualDiscButtonSpinners(action);
                                allButton.enable();
                                Log.e(TAG, "Error refreshing season after queue action: " + e.getMessage());
                            }
                        };

                        // Any action other than ADD or REMOVE sends no request.
                        switch (action) {
                            case ADD:
                                // Only the add call carries the tracking tags.
                                QueueManager.getInstance().addSeasonToQueue(season, new PortalCallback<QueueUpdateResult>() {
                                    @Override
                                    public void success(QueueUpdateResult result) {
                                        // Logged only on a successful add, using the season's id
                                        // and name.
                                        logGoogleAnalyticsAnswer(seasonId, season.getName());

                                        //refresh movie from server
                                        MovieManager.getInstance().getMovie(seasonId, refreshShowCallback);

                                        // A SAVED status means the season went to the saved queue
                                        // rather than the active one.
                                        boolean isSavedSeason = result.getStatus().equals(QueueUpdateResult.Status.SAVED);
                                        // The position shown is the active queue's size after the
                                        // add; with 4 items it reads "#4".
                                        String snackBarMessage = isSavedSeason ? "Added season to Saved Queue" : "Added season to Queue in position #" + result.getActiveQueue().size();

                                        // Move-to-top is offered only when the active queue holds
                                        // more than one item and the season was not saved; with a
                                        // single item it is already first.
                                        if ((result.getActiveQueue().size() == 1) || isSavedSeason) {
                                            showSnackBar(snackBarMessage, Snackbar.LENGTH_LONG);
                                        } else {
                                            showSnackBarMoveToTop(season, snackBarMessage, Snackbar.LENGTH_LONG);
                                        }

                                        // Saved-queue changes leave the active queue counter as it
                                        // is.
                                        if (!isSavedSeason) {
                                            updateQueueCounter();
                                        }
                                    }

                                    @Override
                                    public void error(PortalClientError e) {
                                        Log.e(TAG, "Error adding season to queue: " + seasonId);
                                        Log.e(TAG, e.getMessage());
                                        // The host context must be a FragmentActivity for the
                                        // dialog to be shown.
                                        Utils.showAlertDialog(((FragmentActivity)getContext()).getSupportFragmentManager(), e);
                                        toggleIndividualDiscButtonSpinners(action);
                                        allButton.enable();
                                    }
                                }, trackingTag, parentTrackingTag);
                                break;
                            case REMOVE:
                                // Removal sends the whole season object and passes no tracking
                                // tags.
                                QueueManager.getInstance().removeSeasonFromQueue(season, new PortalCallback<QueueUpdateResult>() {
                                    @Override
                                    public void success(QueueUpdateResult result) {

                                        MovieManager.getInstance().getMovie(seasonId, refreshShowCallback);

                                        // Whether the removed season was in the saved queue is
                                        // read from the rent state of the stored season and picks
                                        // both the message and whether the counter changes.
                                        final boolean isSavedSeason = season.getRentState().equals(Movie.RentState.SAVED);

                                        String snackBarMessage = isSavedSeason ? "Removed season from Saved Queue" : "Removed season from Queue";
                                        showSnackBar(snackBarMessage, Snackbar.LENGTH_SHORT);

                                        if (!isSavedSeason) {
                                            updateQueueCounter();
                                        }
                                    }

                                    @Override
                                    public void error(PortalClientError e) {
                                        Log.e(TAG, "Error removing season to queue: " + seasonId);
                                        Log.e(TAG, e.getMessage());

                                        Utils.showAlertDialog(((FragmentActivity)getContext()).getSupportFragmentManager(), e);
                                        toggleIndividualDiscButtonSpinners(action);
                                        allButton.enable();
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                    }
                }, getResources().getInteger(R.integer.queueActionButtonDelay));
            } else {
                // Restores the disc buttons and the header button so the view is not left locked.
                Log.e(TAG, "Unable to get season id and queue button action! doing nothing");
                toggleIndividualDiscButtonSpinners(action);
                this.allButton.enable();
            }

        } else if (v instanceof DiscPickerButton) {
            // From here on, the tapped disc button alone is locked and shows its spinner.
            final DiscPickerButton titleActionButton = (DiscPickerButton) v;
            // A disabled button means a request for it is already under way, so the tap is
            // ignored.
            if (titleActionButton.isEnabledForAction()) {
                titleActionButton.disable();
                titleActionButton.toggleSpinner();
                final Disc disc = titleActionButton.getDisc();
                // The id is boxed and may be null, which the check below guards against.
                final Integer discId = titleActionButton.getDiscId();

                if (discId != null && disc != null) {

                    // A rent state with no matching action sends no request and restores the
                    // button.
                    final TitleActionButtons.Action action = TitleActionButtons.getActionByRentState(titleActionButton.getDisc().getRentState());
                    if (action != null) {
                        // Stops the spinner first, then handles only a Show result. It refreshes
                        // the tapped button with the reloaded disc of the same id and refreshes
                        // the season picker. It redraws this picker from the season that contains
                        // the disc, which refresh(Season) ignores when it is null, and then
                        // enables the button.
                        final PortalCallback refreshDiscCallback = new PortalCallback<Movie>() {
                            @Override
                            public void success(Movie movie) {
                                titleActionButton.toggleSpinner();
                                if (movie instanceof Show) {
                                    Show show = (Show) movie;
                                    Disc reloadedDisc = show.getDisc(discId);
                                    titleActionButton.refresh(reloadedDisc);
                                    if (seasonPicker != null) {
                                        seasonPicker.refresh(show);
                                    }

                                    //refresh the season containing this disc too
                                    Season season = ShowsAndSeasons.getSeasonFromShowByDiscId(show, discId);
                                    // This rebuilds discButtons, so the button refreshed above may
                                    // no longer be one of the rows on screen.
                                    refresh(season);
                                    titleActionButton.enable();
                                }
                            }

                            @Override
                            public void error(PortalClientError e) {
                                Log.e(TAG, "Error refreshing title (disc) after queue action: " + e.getMessage());
                                titleActionButton.toggleSpinner();
                                titleActionButton.enable();
                            }
                        };

                        // Delayed by the same resource value as season actions.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                switch (action) {
                                    case ADD:
                                        QueueManager.getInstance().addDiscToQueue(disc, new PortalCallback<QueueUpdateResult>() {
                                            @Override
                                            public void success(QueueUpdateResult result) {
                                                // Logged with the disc's own id and name.
                                                logGoogleAnalyticsAnswer(discId, disc.getName());

                                                // The reload is requested by disc id, and the result
                                                // is expected to be the Show that contains the disc.
                                                MovieManager.getInstance().getMovie(discId, refreshDiscCallback);

                                                boolean isSavedMovie = result.getStatus().equals(QueueUpdateResult.Status.SAVED);
                                                String snackBarMessage = isSavedMovie ? "Added disc to Saved Queue" : "Added disc to Queue in position #" + result.getActiveQueue().size();
                                                // Same rule as for a season, except that the
                                                // snackbar without the move action is short rather
                                                // than long.
                                                if ((result.getActiveQueue().size() == 1) || isSavedMovie) {
                                                    showSnackBar(snackBarMessage, Snackbar.LENGTH_SHORT);
                                                } else {
                                                    showSnackBarMoveToTop(disc, snackBarMessage, Snackbar.LENGTH_LONG);
                                                }

                                                if (!isSavedMovie) {
                                                    updateQueueCounter();
                                                }
                                            }

                                            @Override
                                            public void error(PortalClientError e) {
                                                // On failure the spinner is stopped and the button
                                                // enabled before the alert dialog is shown.
                                                Log.e(TAG, "Error adding disc to queue: " + String.valueOf(discId));
                                                Log.e(TAG, e.getMessage());
                                                titleActionButton.toggleSpinner();
                                                titleActionButton.enable();

                                                Utils.showAlertDialog(((FragmentActivity)getContext()).getSupportFragmentManager(), e);
                                            }
                                        }, trackingTag, parentTrackingTag);
                                        break;
                                    case REMOVE:
                                        // Removal is by disc id alone and passes no tracking tags.
                                        QueueManager.getInstance().removeFromQueue(discId, new PortalCallback<QueueUpdateResult>() {
                                            @Override
                                            public void success(QueueUpdateResult result) {

                                                MovieManager.getInstance().getMovie(discId, refreshDiscCallback);

                                                // As for a season, whether it was saved comes from
                                                // the disc's rent state: a removal answers DELETED.
                                                boolean isSavedMovie = disc.getRentState().equals(Movie.RentState.SAVED);
                                                // The message chosen depends only on the saved check
                                                // above.
                                                String snackBarMessage = isSavedMovie ? "Removed disc from Saved Queue" : "Removed disc from Queue";
                                                showSnackBar(snackBarMessage, Snackbar.LENGTH_SHORT);
                                                if (!isSavedMovie) {
                                                    updateQueueCounter();
                                                }
                                            }

                                            @Override
                                            public void error(PortalClientError e) {
                                                Log.e(TAG, "Error removing disc to queue: " + String.valueOf(discId));
                                                Log.e(TAG, e.getMessage());
                                                titleActionButton.toggleSpinner();
                                                titleActionButton.enable();

                                                Utils.showAlertDialog(((FragmentActivity)getContext()).getSupportFragmentManager(), e);
                                            }
                                        });
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }, getResources().getInteger(R.integer.queueActionButtonDelay));
                    } else {
                        titleActionButton.toggleSpinner();
                        titleActionButton.enable();
                    }
                } else {
                    // Only logs here.
                    Log.e(TAG, "Unable to get disc/disc id for queue action! doing nothing");
                }
            }
        }
    }

    /**
     * Logs an analytics SELECT_CONTENT event for a successful add, only when the app flag allows
     * it and the host returns an analytics instance. The host context must be a
     * DvdAppCompatActivity for the cast. The event carries the method, the location, the id as a
     * string and the name.
     */
    private void logGoogleAnalyticsAnswer(int movieId, String movieName) {
        if (Kryten.isGoogleAnalyticsAnswersEnabled()) {
            FirebaseAnalytics firebaseAnalytics = ((DvdAppCompatActivity)getContext()).getFirebaseAnalyticsInstance();

            if (firebaseAnalytics != null) {
                Bundle answer = new Bundle();
                answer.putString("method", "addToQueue");
                answer.putString("location", "discPicker");
                answer.putString("movieId", String.valueOf(movieId));
                answer.putString("movieName", movieName);

                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, answer);
            }
        }
    }

    /**
     * Anchored to the activity's content view with a white background. The snackbar is returned so
     * callers can attach an action to it after it is shown.
     */
    private Snackbar showSnackBar(String snackBarMessage, int duration) {
        FragmentActivity parentActivity = (FragmentActivity)getContext();
        Snackbar snackbar = Snackbar.make(parentActivity.getWindow().getDecorView().findViewById(android.R.id.content), snackBarMessage, duration);

        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.white));
        snackbar.show();

        return snackbar;
    }

    /**
     * Adds a move-to-top action that moves the disc's queue entry to position 1 and confirms with
     * a short snackbar, or shows an alert dialog on failure.
     */
    private Snackbar showSnackBarMoveToTop(final Disc d, String snackBarMessage, int duration) {

        final FragmentActivity parentActivity = (FragmentActivity)getContext();
        Snackbar snackbar = showSnackBar(snackBarMessage, duration);
        snackbar.setAction(parentActivity.getString(R.string.q_menu_movetop), new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                QueueManager.getInstance().moveQueueItem(d.getId(), 1, new PortalCallback<QueueUpdateResult>() {
                    @Override
                    public void success(QueueUpdateResult result) {
                        showSnackBar("Moved disc to top of Queue", Snackbar.LENGTH_SHORT);
                    }
                    @Override
                    public void error(PortalClientError e) {
                        Log.e(TAG, "Move to top failed for " + d.getName());
                        Utils.showAlertDialog(parentActivity.getSupportFragmentManager(), e);
                    }
                });
            }
        });

        return snackbar;
    }

    /**
     * Adds a move-to-top action that collects the ids of every disc in the season when it is
     * tapped and moves them together to position 1. An alert dialog is shown on failure.
     */
    private Snackbar showSnackBarMoveToTop(final Season s, String snackBarMessage, int duration) {
        final FragmentActivity parentActivity = (FragmentActivity)getContext();
        Snackbar snackbar = showSnackBar(snackBarMessage, duration);
        snackbar.setAction(parentActivity.getString(R.string.q_menu_movetop), new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                List<Integer> discIds = new ArrayList<>();

                for (Disc d : s.getDiscs()) {
                    discIds.add(d.getId());
                }

                QueueManager.getInstance().moveQueueItems(discIds, 1, new PortalCallback<QueueUpdateResult>() {
                    @Override
                    public void success(QueueUpdateResult result) {
                        showSnackBar("Moved season to top of Queue", Snackbar.LENGTH_SHORT);
                    }

                    @Override
                    public void error(PortalClientError e) {
                        Log.e(TAG, "Move season to top failed for " + s.getName());
                        Utils.showAlertDialog(parentActivity.getSupportFragmentManager(), e);
                    }
                });
            }
        });

        return snackbar;
    }
}
