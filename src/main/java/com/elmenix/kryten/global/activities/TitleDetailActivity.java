/*
 * Loads one title from the portal client by the id in the launching intent and, when reviews are
 * enabled, its first page of reviews, then fills a detail page from it on the UI thread: boxshot
 * background, name and starbar, last ship date, synopsis, trailer, cast and crew, genre and mood
 * buttons, similar titles and reviews. Control runs fetchData, then setMovie and setReviews, then
 * displayTitle. displayTitle adds a global-layout listener that sizes a top spacer from the
 * measured title-name block. displayContent then checks every 100 ms until that layout has settled
 * and fades the page in. The shared flags hasMeasuredAndSetTopOffset and hasFinishedLayout order
 * those steps, and performQueueAction adds or removes the title through the disc button with a
 * delayed request and a refresh.
 */
package com.elmenix.kryten.global.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.AppError;
import com.elmenix.kryten.global.dialogs.RetryCallback;
import com.elmenix.kryten.global.dialogs.Utils;
import com.elmenix.kryten.global.ui.BoxshotRowRecyclerViewAdapter;
import com.elmenix.kryten.global.ui.CastRowRecyclerViewAdapter;
import com.elmenix.kryten.global.ui.GenreButton;
import com.elmenix.kryten.global.ui.GenreOrMoodWrapper;
import com.elmenix.kryten.global.ui.MdpDiscButton;
import com.elmenix.kryten.global.ui.OnOneClickListener;
import com.elmenix.kryten.global.ui.reviews.PreviewReviewRow;
import com.elmenix.kryten.global.ui.starbar.IndicatorStarbar;
import com.elmenix.kryten.global.ui.starbar.RatableStarbarModal;
import com.elmenix.kryten.global.util.Images;
import com.elmenix.kryten.global.util.Kryten;
import com.elmenix.kryten.global.util.Memory;
import com.elmenix.kryten.global.util.Movies;
import com.elmenix.kryten.global.util.Reviews;
import com.elmenix.kryten.global.util.Starbars;
import com.elmenix.kryten.global.util.Strings;
import com.elmenix.kryten.global.util.TitleActionButtons;
import com.elmenix.kryten.titles.TitleFormatsActivity;
import com.elmenix.kryten.titles.TrailerActivity;
import com.elmenix.kryten.titles.reviews.AllReviewsActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.netflix.portal.client.MovieManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.client.QueueManager;
import com.netflix.portal.client.ReviewManager;
import com.netflix.portal.model.movie.AltGenre;
import com.netflix.portal.model.movie.Boxart;
import com.netflix.portal.model.movie.FormatInfo;
import com.netflix.portal.model.movie.History;
import com.netflix.portal.model.movie.Movie;
import com.netflix.portal.model.movie.MovieBase;
import com.netflix.portal.model.movie.Season;
import com.netflix.portal.model.queue.QueueUpdateResult;
import com.netflix.portal.model.reviews.ReviewItem;
import com.netflix.portal.model.reviews.ReviewsList;
import com.squareup.picasso.Callback;
import com.wefika.flowlayout.FlowLayout;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import jp.wasabeef.blurry.Blurry;

/**
 * Abstract base for the title pages; it implements RetryCallback so that the error dialog shown
 * for a failed title load can call back into onRetry on this activity.
 */
public abstract class TitleDetailActivity extends DvdAppCompatMenuActivity implements RetryCallback {
    protected final static String TAG = "TitleDetailActivity";
    /**
     * Sent with parentTrackingTag on every add-to-queue request, so the portal receives both this
     * page's tag and the tag of the screen that opened it.
     */
    protected final static String trackingTag = "Kryten." + TAG;

    /**
     * Set only when reviews are enabled and the reviews request succeeds; while it is null,
     * displayReviews hides the whole reviews section.
     */
    protected ReviewsList reviewsList;
    /**
     * First read from the intent extras, then replaced by setMovie with the id of the title that
     * actually loaded, which can be a top title rather than the requested one.
     */
    protected int movieId;
    protected MovieBase.Type movieType;
    protected String parentTrackingTag;
    /**
     * Set by measureAndSetTopOffset; the first global layout pass after it is set removes the
     * listener and marks hasFinishedLayout.
     */
    protected boolean hasMeasuredAndSetTopOffset = false;
    /**
     * If neither this flag nor hasDisplayedTrailerView is true when displayTitle checks them, the
     * shared formats-and-trailer container is hidden.
     */
    protected boolean hasDisplayedFormatsView = false;
    protected boolean hasDisplayedTrailerView = false;
    /**
     * displayContent keeps checking this flag every 100 ms and fades the content in only once it
     * is true.
     */
    protected boolean hasFinishedLayout = false;
    /**
     * Becomes true once the fade-in animations have been started in displayContent.
     */
    protected boolean isContentLoaded = false;
    protected Movie movie;
    protected DisplayMetrics displayMetrics;
    /**
     * Height given to the top spacer and the divisor for the scroll-to-opacity mapping. Until it
     * is measured it is 0, so scrollY / 0 gives NaN at scroll 0 or Infinity above it. Both fail
     * the 0..1 range check, and the background alpha stays unchanged.
     */
    private int initialTopContentOffset;
    protected RelativeLayout rootLayoutView;
    protected ConstraintLayout mainLayoutView;
    protected ScrollView scrollView;
    protected Space topOffsetSpaceView;
    protected LinearLayout titleNameLayout;
    protected TextView titleName, synopsis, rentalHistory, mpaa, runtime, year;
    protected MdpDiscButton discButton;
    protected ImageView backgroundImageView;
    protected ImageView blurredBackgroundImageView;
    protected View gradientView;
    protected IndicatorStarbar indicatorStarbar;

    /**
     * Keys for the intent extras this page and the activities it opens read and write. The movie
     * id is put as an int everywhere except the trailer launch, which puts it as a String.
     */
    public static final String INTENT_TRACKING_TAG = "tracking";
    public static final String INTENT_MOVIE_ID = "movieId";
    public static final String INTENT_MOVIE_NAME = "movieName";
    public static final String INTENT_SEASON_ID = "seasonId";
    public static final String INTENT_SHOW_ID = "showId";
    public static final String INTENT_REVIEW_ID = "reviewId";
    public static final String INTENT_TRAILER_URL = "trailerUrl";
    public static final String INTENT_TRAILER_YOUTUBE_VIDEO_ID = "videoId";
    public static final String INTENT_SHOULD_RATE = "shouldRate";

    /* ************************ LIFECYCLE METHODS ************************ */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The start time is recorded before the superclass setup runs, so the elapsed time later
        // printed in displayContent covers the whole creation of the page.
        setStartTime();
        Log.d(TAG, "onCreate START");
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate END");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept in the inherited optionsMenu field before inflation, so other inherited
        // code can reach the items after this method returns.
        optionsMenu = menu;
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.tdp_options_menu_items, menu);
        // The share item uses an action view, so its tap is handled by a listener on that view.
        // The item may be missing from the inflated menu, in which case no listener is set.
        final MenuItem shareItem = menu.findItem(R.id.action_share);
        if (shareItem != null) {
            View shareView = shareItem.getActionView();
            shareView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // Before fetchData has delivered a title, movie is null and a tap on share
                    // does nothing.
                    if (movie != null) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        // The shared plain text is only the web URL that Movies builds for this
                        // title, offered through the system chooser.
                        String textToShare = Movies.getWebUrlForMovie(getApplicationContext(), movie);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                        startActivity(Intent.createChooser(sendIntent, "Share via"));
                        // The share event is logged to Firebase Analytics only when the analytics
                        // flag is on, with the title id and name as parameters.
                        if (Kryten.isGoogleAnalyticsAnswersEnabled()) {
                            Bundle aBundle = new Bundle();
                            aBundle.putString(FirebaseAnalytics.Param.LOCATION, "mdp/sdp");
                            aBundle.putString("movieId", String.valueOf(movie.getId()));
                            aBundle.putString("movieName", movie.getName());
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, aBundle);
                        }
                    }
                }
            });
        }
        // Runs after inflation so the queue count and toolbar buttons it wires up already exist in
        // the menu.
        setQueueCountAndToolbarButtonListeners();
        return true;
    }

    public Movie getMovie() {
        return this.movie;
    }

    /**
     * Sets up the app bar with no title text, then moves the toolbar to the end of its parent's
     * child list so it draws above the sibling views.
     */
    protected void setupToolbar() {
        setupAppBarAndMenu();
        setActionBarToShowNoTitle();
        if (toolbar != null) {
            toolbar.bringToFront();
        }
    }

    /**
     * Reads the title id and tracking tag from the intent and requests the title. When there are
     * no extras, no request is made. A successful reply leads to displayTitle, and a failure leads
     * to an error dialog.
     */
    protected void fetchData() {
        Log.d(TAG, "fetchData START");
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // getInt returns 0 when the key is absent, so a missing id is requested as title 0.
            movieId = extras.getInt(INTENT_MOVIE_ID);
            parentTrackingTag = extras.getString(INTENT_TRACKING_TAG);
            Log.d(TAG, "Successfully set movie id for TDP; " + movieId + " trackingTag" + parentTrackingTag);
            MovieManager.getInstance().getMovie(movieId, new PortalCallback<Movie>() {
                @Override
                public void success(Movie movie) {
                    Log.d(TAG, "fetchData END");
                    // A null title from the portal ends the flow silently: nothing is displayed
                    // and no dialog is shown.
                    if (movie == null) return;
                    Log.d(TAG, "success START");
                    int requestedMovieId = movieId;
                    Log.d(TAG,
                            "Successfully loaded title data from portal; id=" + requestedMovieId + "; type=" + movie.getType());
                    // A season or child disc carries the id of its top title. That id is written
                    // back into the launching intent and fetchData runs again, so the page loads
                    // the top title instead. The recursion ends once a reply has no top title id,
                    // and later retries also read the rewritten id.
                    if (movie.getTopTitleId() != null) {
                        Log.d(TAG,
                                "Found a top title id for a season or child disc of a series, refreshing movie data for top title id instead");
                        intent.putExtra(INTENT_MOVIE_ID, movie.getTopTitleId());
                        fetchData();
                        return;
                    }
                    // The title is stored before the reviews request so that movie.getId() below
                    // is the id of the loaded title, not the id that was requested.
                    setMovie(movie);
                    if (!Kryten.areReviewsEnabled()) {
                        displayTitle();
                    } else {
                        // Only page 1 of the reviews is requested; the preview rows and the total
                        // count both come from this single page.
                        ReviewManager.getInstance().getReviews(movie.getId(), 1, new PortalCallback<ReviewsList>() {
                            @Override
                            public void success(ReviewsList reviewsList) {
                                // setReviews must run before displayTitle because displayReviews
                                // reads reviewsList during that display pass.
                                setReviews(reviewsList);
                                displayTitle();
                            }

                            @Override
                            public void error(PortalClientError error) {
                                // No error is shown for a reviews failure: the title is shown
                                // without its reviews.
                                displayTitle();
                            }
                        });
                    }
                }

                @Override
                public void error(PortalClientError error) {
                    Log.d(TAG,
                            "Failed to load movie; id=" + movieId + "; error=" + error.getMessage());
                    // The spinner is hidden before the dialog so the dialog is not shown over a
                    // loading indicator.
                    hideLoadingSpinner();
                    // A missing title gets a fixed NoSuchTitle dialog. Any other error passes this
                    // activity as the RetryCallback, so the dialog can call onRetry.
                    if (error instanceof PortalClientError.NoSuchTitle) {
                        Utils.showAlertDialog(getSupportFragmentManager(), AppError.Error.NoSuchTitle);
                    } else {
                        Utils.showAlertDialog(getSupportFragmentManager(), error, TitleDetailActivity.this);
                    }
                }
            });
        }
    }

    /**
     * Repeats the title request using the id now in the intent, which fetchData may have replaced
     * with a top title id. On success it goes straight to setMovie and displayTitle, with no
     * top-title check and no reviews request. Every failure shows the retryable dialog again.
     */
    public void onRetry() {
        Log.d(TAG, "onRetry START");
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            movieId = extras.getInt(INTENT_MOVIE_ID);
            parentTrackingTag = extras.getString(INTENT_TRACKING_TAG);
            Log.d(TAG,
                    "onRetry: Successfully set movie id for TDP; " + movieId + " trackingTag" + parentTrackingTag);
            MovieManager.getInstance().getMovie(movieId, new PortalCallback<Movie>() {
                @Override
                public void success(Movie movie) {
                    if (movie == null) return;
                    Log.d(TAG, "success START");
                    int requestedMovieId = movieId;
                    Log.d(TAG,
                            "Successfully loaded title data from portal; id=" + requestedMovieId + "; type=" + movie.getType());
                    setMovie(movie);
                    displayTitle();
                }

                public void error(PortalClientError error) {
                    Log.d(TAG,
                            "onRetry: Failed to load movie; id=" + movieId + "; error=" + error.getMessage());
                    hideLoadingSpinner();
                    Utils.showAlertDialog(getSupportFragmentManager(), error, TitleDetailActivity.this);
                }
            });
        }
        Log.d(TAG, "onReTry END");
    }

    /**
     * Callers pass only non-null titles, since both fetch paths return early on null. The id and
     * type are overwritten so later queue and review actions use the loaded title.
     */
    protected void setMovie(Movie movie) {
        Log.d(TAG, "setMovie START");
        this.movie = movie;
        this.movieId = movie.getId();
        this.movieType = movie.getType();
        Log.d(TAG, "setMovie END");
    }

    protected void setReviews(ReviewsList reviewsList) {
        this.reviewsList = reviewsList;
    }

    /**
     * Empty by default; a subclass can override it to show its own sections.
     */
    protected void displaySpecializedTitleDetails() {}

    /**
     * The view work is wrapped in runOnUiThread so it runs on the main thread whichever thread
     * delivers the portal callback; if the caller is already on the main thread, it runs at once.
     */
    protected void displayTitle() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TitleDetailActivity activity = TitleDetailActivity.this;
                Log.d(TAG, "displayTitle START");
                // The display metrics are taken fresh on each pass. setBoxshotBackgroundImage uses
                // the screen width for the boxshot height, and measureAndSetTopOffset uses the
                // screen height for the spacer.
                displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                rootLayoutView = activity.findViewById(R.id.tdp_relative_layout);
                mainLayoutView = activity.findViewById(R.id.tdp_layout);
                scrollView = activity.findViewById(R.id.tdp_scroll_view);
                topOffsetSpaceView = activity.findViewById(R.id.tdp_scroll_offset_space);
                titleName = activity.findViewById(R.id.title_name);
                titleNameLayout = activity.findViewById(R.id.title_name_layout);
                // The background is set up first because it looks up gradientView, which
                // measureAndSetTopOffset later resizes. Each display step skips itself when its
                // own view or data is absent.
                setBoxshotBackgroundImage();
                displayTitleNameDetails();
                displayLastShippedDate();
                displaySynopsis();
                displayTrailerView();
                displayCastAndCrew();
                displayGenresAndMoods();
                displaySims();
                displayReviews();
                //Wait to calculate this until the main layout (including flow layout for genres) has been drawn
                if (rootLayoutView != null) {
                    // The first layout passes call measureAndSetTopOffset. Its requestLayout
                    // causes a further pass, and that pass sees hasMeasuredAndSetTopOffset,
                    // removes the listener and sets hasFinishedLayout. If titleNameLayout is null,
                    // the flag is never set, the listener stays attached and hasFinishedLayout
                    // stays false.
                    rootLayoutView.getViewTreeObserver()
                            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    Log.d(TAG, "@@ rootLayoutView onGlobalLayout");
                                    if (hasMeasuredAndSetTopOffset) {
                                        //call only once
                                        rootLayoutView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        hasFinishedLayout = true;
                                    } else {
                                        activity.measureAndSetTopOffset();
                                    }
                                }
                            });
                }
                if (scrollView != null) {
                    // Each scroll change maps the current scrollY to the background image alpha
                    // through setBoxshotBackgroundOpacities.
                    activity.scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> setBoxshotBackgroundOpacities(activity.scrollView.getScrollY()));
                }
                // When neither a trailer nor a formats row was shown, the whole combined container
                // is hidden so no empty block is left on the page.
                if (!hasDisplayedTrailerView && !hasDisplayedFormatsView) {
                    View formatsAndTrailerView = findViewById(R.id.tdp_formats_and_trailer_view);
                    if (formatsAndTrailerView != null) {
                        formatsAndTrailerView.setVisibility(View.GONE);
                    }
                }
                // Called last, after the layout and scroll listeners are attached, so its polling
                // waits on the layout work started above.
                displayContent();
                Log.d(TAG, "displayTitle END");
            }
        });
    }

    /**
     * The offset is the window height minus the title-name block height minus the status bar
     * height, so the name block sits at the bottom of the first screen. For example, a 2000 px
     * screen with a 300 px block and an 80 px status bar gives 2000 − 300 − 80 = 1620. The
     * gradient is then set to the block's height, replacing the boxshot height set earlier.
     */
    private void measureAndSetTopOffset() {
        if (titleNameLayout != null) {
            int measuredTitleNameLayoutHeight = titleNameLayout.getHeight();
            Log.d(TAG, "@@ titleNameLayout measured height=" + measuredTitleNameLayoutHeight);
            int windowHeight = displayMetrics.heightPixels;
            Log.d(TAG, "@@ window height=" + windowHeight);
            initialTopContentOffset = windowHeight - measuredTitleNameLayoutHeight - getStatusBarHeight();
            Log.d(TAG, "@@ calculated initialTopContentOffset=" + initialTopContentOffset);
            // An offset of zero is only logged; it is still applied, and the scroll fade then
            // never changes the alpha.
            if (initialTopContentOffset == 0) {
                Log.e(TAG, "@@ initialTopContentOffset is 0!");
            }
            if (topOffsetSpaceView != null) {
                topOffsetSpaceView.getLayoutParams().height = initialTopContentOffset;
                topOffsetSpaceView.requestLayout();
                Log.d(TAG, "topOffsetSpaceView height=" + topOffsetSpaceView.getHeight());
            }
            if (gradientView != null) {
                gradientView.getLayoutParams().height =
                        measuredTitleNameLayoutHeight;
            }
            // The flag is set only when titleNameLayout exists, so a missing name layout leaves
            // the global-layout listener measuring on every pass.
            hasMeasuredAndSetTopOffset = true;
        }
    }

    /**
     * Returns the parent's current width. It throws IllegalStateException when the parent is not a
     * View or has not been laid out yet, that is, when its width is 0.
     */
    private int getParentWidth(View viewWhoseParentWidthToMatch) {
        ViewParent viewParent = viewWhoseParentWidthToMatch.getParent();
        if (viewParent instanceof View) {
            View parentView = (View) viewParent;
            int parentWidth = parentView.getWidth();
            if (parentWidth > 0) {
                return parentWidth;
            }
        }
        throw new IllegalStateException("View to scale must have parent with measured width");
    }

    /**
     * Formats the ship date as month/day/year with two-digit month and day, in a US locale, and
     * inserts it into the shipped-to-you string. With no history or no ship date, the row is
     * hidden instead.
     */
    protected void displayLastShippedDate() {
        if (movie != null) {
            rentalHistory = findViewById(R.id.rental_history);
            History rentalHistoryObject = movie.getHistory();
            if (rentalHistory != null) {
                if (rentalHistoryObject != null && rentalHistoryObject.getShipDate() != null) {
                    Date date = rentalHistoryObject.getShipDate();
                    DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                    String formattedDate = dateFormat.format(date);
                    rentalHistory.setText(
                            String.format(getString(R.string.rh_shipped_to_you_on), formattedDate));
                } else {
                    rentalHistory.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * When the title has no synopsis, the view keeps whatever text the layout gave it.
     */
    protected void displaySynopsis() {
        if (movie != null) {
            synopsis = findViewById(R.id.title_synopsis);
            String synopsisString = movie.getSynopsis();
            if (synopsis != null && synopsisString != null) {
                synopsis.setText(synopsisString);
            }
        }
    }

    /**
     * The starbar is set up whenever a title is present, even if the name or its view is missing.
     */
    protected void displayTitleNameDetails() {
        if (movie != null) {
            titleName = findViewById(R.id.title_name);
            String name = movie.getName();
            if (titleName != null && name != null) {
                titleName.setText(name);
            }
            setupStarbar();
        }
    }

    /**
     * The starbar returned by Starbars is kept so that displayContent can open its rating modal
     * when the intent asks for it.
     */
    protected void setupStarbar() {
        // setup Starbar/Modal
        if (movie != null) {
            this.indicatorStarbar =
                    Starbars.setupIndicatorStarbar(R.id.indicator_starbar, movie,
                                                                      TitleDetailActivity.this, null);
        }
    }

    /**
     * Chooses one outcome for a format row. A null filtered list hides it. Something available now
     * on disc lists the formats. No movie and no season hides the row and its divider. Available
     * now or soon shows availability dates. Streaming only, when enabled, shows the streaming
     * label. Anything else hides the row and its divider. With no movie and no season, the list is
     * an empty list rather than null, so it falls through to the third case.
     */
    public void displayFormats(View formatView, Movie movie, Season season, boolean keepTrailerViewDivider) {
        if (formatView != null) {
            List<FormatInfo> filteredFormatInfoList = new ArrayList<>();
            if (movie != null) {
                List<FormatInfo> allMovieFormats = movie.getFormat();
                filteredFormatInfoList = Movies.filterFormats(allMovieFormats);
            } else if (season != null) {
                List<FormatInfo> allSeasonFormats = season.getFormats();
                filteredFormatInfoList = Movies.filterFormats(allSeasonFormats);
            }

            TextView textView = formatView.findViewById(R.id.tdp_formats_label);
            TextView formatsTextView = formatView.findViewById(R.id.tdp_formats_text);
            // The divider is looked up in the activity's formats-and-trailer container, not inside
            // formatView. It is hidden whenever the caller does not ask to keep it.
            View topLineDivider = findViewById(R.id.tdp_formats_and_trailer_view).findViewById(R.id.tdp_formats_top_line_divider);
            if (!keepTrailerViewDivider && topLineDivider != null) {
                topLineDivider.setVisibility(View.GONE);
            }
            if (filteredFormatInfoList == null) {
                formatView.setVisibility(View.GONE);
                hasDisplayedFormatsView = false;
            } else if (Movies.isAvailableNowOnADiscFormat(filteredFormatInfoList)) {
                formatsTextView.setText(Movies.getFormatsString(filteredFormatInfoList));
                handleFormatFeaturesDisplay(formatView, filteredFormatInfoList, movie, season);
                formatView.setVisibility(View.VISIBLE);
                hasDisplayedFormatsView = true;
            } else if (movie == null && season == null) {
                formatView.setVisibility(View.GONE);
                Objects.requireNonNull(topLineDivider).setVisibility(View.GONE);
            } else if (Movies.isAvailableNowOrSoonOnADiscFormat(filteredFormatInfoList)) {
                textView.setText(R.string.tdp_formats_availability);
                LinkedHashMap<FormatInfo,
                        Movies.FormatAvailability> formatAvailabilityMap = Movies
                        .getAvailability(filteredFormatInfoList);
                // A non-null result means every listed format shares one availability date, so a
                // single date is shown instead of one line per format.
                FormatInfo singleFormatInfo = getSingleFormatInfo(formatAvailabilityMap);
                if (singleFormatInfo != null) {
                    // A partial date shows only the month name and year, a full date shows month,
                    // day and year, and if neither applies the unknown-availability text is used.
                    if (Movies.shouldDisplayPartialAvailabilityDate(singleFormatInfo)) {
                        DateFormat dtf = new SimpleDateFormat("MMMM yyyy", Locale.US);
                        formatsTextView.setText(
                                dtf.format(Movies.getAvailableFromDate(singleFormatInfo)));
                    } else if (Movies.shouldDisplayFullAvailabilityDate(singleFormatInfo)) {
                        DateFormat dtf = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
                        formatsTextView.setText(
                                dtf.format(Movies.getAvailableFromDate(singleFormatInfo)));
                    } else {
                        formatsTextView.setText(getString(R.string.availabilityUnknown));
                    }
                    handleFormatFeaturesDisplay(formatView, filteredFormatInfoList, movie, season);
                    formatView.setVisibility(View.VISIBLE);
                    hasDisplayedFormatsView = true;
                } else if (formatAvailabilityMap.keySet().size() > 0) {
                    List<String> availabilityStrings = new ArrayList<>();
                    for (FormatInfo formatInfo : formatAvailabilityMap.keySet()) {
                        Movies.FormatAvailability formatAvailability =
                                formatAvailabilityMap.get(formatInfo);
                        if (formatAvailability != null) {
                            String availabilityString =
                                    Movies.getFormatTypeName(formatInfo) + Movies.getAvailabilityDisplayString(formatInfo,
                                                                                                               formatAvailability);
                            availabilityStrings.add(availabilityString);
                        }
                    }
                    formatsTextView.setText(TextUtils.join("\n", availabilityStrings));
                    handleFormatFeaturesDisplay(formatView, filteredFormatInfoList, movie, season);
                    formatView.setVisibility(View.VISIBLE);
                    hasDisplayedFormatsView = true;
                }
            } else if (Kryten.isStreamingEnabled() && Movies.isAvailableOnStreaming(
                    filteredFormatInfoList)) {
                formatsTextView.setText(R.string.streaming_only_label);
                handleFormatFeaturesDisplay(formatView, filteredFormatInfoList, movie, season);
                formatView.setVisibility(View.VISIBLE);
                hasDisplayedFormatsView = true;
            } else {
                formatView.setVisibility(View.GONE);
                Objects.requireNonNull(topLineDivider).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Walks the keys in insertion order and returns null as soon as a date differs from the
     * previous one; otherwise it returns the last key. For example, dates A, A, B give null, and
     * A, A give the second key. An empty map gives null. A null date stored as the previous value
     * skips the next comparison.
     */
    private FormatInfo getSingleFormatInfo(LinkedHashMap<FormatInfo,
            Movies.FormatAvailability> formatAvailabilityMap) {
        FormatInfo singleFormatInfo = null;
        Date prevFormatAvailabilityDate = null;
        for (Iterator<FormatInfo> localItr = formatAvailabilityMap.keySet().iterator(); localItr
                .hasNext(); ) {
            singleFormatInfo = localItr.next();
            Date availabilityDate = Movies.getAvailableFromDate(singleFormatInfo);
            if (prevFormatAvailabilityDate != null && !prevFormatAvailabilityDate.equals(
                    availabilityDate)) {
                return null;
            }
            prevFormatAvailabilityDate = availabilityDate;
        }
        return singleFormatInfo;
    }

    /**
     * The details link is off only when the formats are not on streaming and there is no title or
     * season, no features text view, or no features string. When it is off, the arrow and text are
     * hidden only if both views exist. When it is on, the whole row becomes tappable and opens the
     * formats page.
     */
    protected void handleFormatFeaturesDisplay(View formatView, List<FormatInfo> formatInfoList,
                                               Movie mdpMovie, Season mdpSeason) {
        ImageView detailsArrow = formatView.findViewById(R.id.formats_details_carrot);
        TextView featuresText = formatView.findViewById(R.id.tdp_formats_features_text);
        String featuresString = Movies.getFormatFeaturesString(formatInfoList);
        boolean featuresDetailsLinkDisabled =
                !Movies.isAvailableOnStreaming(formatInfoList) && ((mdpSeason == null && mdpMovie == null) || featuresText == null || featuresString == null);
        if (featuresDetailsLinkDisabled) {
            if (detailsArrow != null && featuresText != null) {
                detailsArrow.setVisibility(View.GONE);
                featuresText.setVisibility(View.GONE);
            }
        } else {
            if (detailsArrow != null) detailsArrow.setVisibility(View.VISIBLE);
            if (featuresString != null && featuresString.length() > 0) {
                featuresText.setVisibility(View.VISIBLE);
                featuresText.setText(featuresString);
            } else {
                featuresText.setVisibility(View.GONE);
            }
            formatView.setClickable(true);
            formatView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    displayTitleFormatsActivity(mdpMovie, mdpSeason);
                }
            });
        }
    }

    /**
     * A movie id wins when both are given. A season sends its own id and its show id. With
     * neither, the formats page opens with no extras.
     */
    protected void displayTitleFormatsActivity(Movie mdpMovie, Season mdpSeason) {
        Intent intent = new Intent(this, TitleFormatsActivity.class);
        if (mdpMovie != null) {
            intent.putExtra(INTENT_MOVIE_ID, mdpMovie.getId());
        } else if (mdpSeason != null) {
            intent.putExtra(INTENT_SEASON_ID, mdpSeason.getId());
            intent.putExtra(INTENT_SHOW_ID, mdpSeason.getShowId());
        }
        startActivity(intent);
    }

    /**
     * The trailer row is shown only when the title has a trailer URL from which a video id can be
     * taken. Otherwise its visibility is left untouched and hasDisplayedTrailerView stays false.
     */
    protected void displayTrailerView() {
        View trailerView = findViewById(R.id.tdp_trailer_view);
        if (movie != null && trailerView != null) {
            final String trailerUrl = movie.getTrailerURL();
            if (trailerUrl != null) {
                final String videoId = Movies.getYoutubeVideoIdFromTrailerUrl(trailerUrl);
                if (videoId != null) {
                    trailerView.setVisibility(View.VISIBLE);
                    hasDisplayedTrailerView = true;
                    final AppCompatActivity activity = this;
                    trailerView.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            Intent intent = new Intent(activity, TrailerActivity.class);
                            intent.putExtra(INTENT_TRAILER_YOUTUBE_VIDEO_ID, videoId);
                            // The movie id goes in as a String here, unlike the int used for other
                            // launches, so TrailerActivity has to read it with the matching
                            // getter.
                            intent.putExtra(INTENT_MOVIE_ID, String.valueOf(movieId));
                            intent.putExtra(INTENT_TRAILER_URL, trailerUrl);
                            startActivity(intent);
                            if (Kryten.isGoogleAnalyticsAnswersEnabled()) {
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.METHOD, "playTrailer");
                                bundle.putString("movieId", String.valueOf(movieId));
                                bundle.putString("movieName", movie.getName());
                                bundle.putString("trailerUrl", trailerUrl);
                                mFirebaseAnalytics.logEvent(
                                        FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Cast and crew are hidden only when both lists are null or both are empty. A mix, such as no
     * actors and an empty crew list, still reaches the adapter with those lists.
     */
    protected void displayCastAndCrew() {
        TextView titleView = findViewById(R.id.cast_recycler_view_heading);
        RecyclerView castRecyclerView = findViewById(R.id.cast_recycler_view);
        if (movie != null && castRecyclerView != null && titleView != null) {
            List<MovieBase> actors = movie.getActor();
            List<MovieBase> crews = movie.getDirector();
            if (actors == null && crews == null) {
                hideCastAndCrew(titleView, castRecyclerView);
            } else if ((actors != null && actors.size() == 0) && (crews != null && crews.size() == 0)) {
                hideCastAndCrew(titleView, castRecyclerView);
            } else {
                // A fixed-size horizontal list lets the RecyclerView skip relayout of itself when
                // the adapter contents change.
                castRecyclerView.setHasFixedSize(true);
                CastRowRecyclerViewAdapter recyclerViewAdapter =
                        new CastRowRecyclerViewAdapter(actors, crews);
                castRecyclerView.setLayoutManager(
                        new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL,
                                false));
                castRecyclerView.setAdapter(recyclerViewAdapter);
            }
        }
    }

    protected void hideCastAndCrew(TextView titleView, RecyclerView castRecyclerView) {
        castRecyclerView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
    }

    /**
     * Builds one measured button per genre and mood, then orders them so each row of the flow
     * layout is packed greedily. It starts with the first genre, then repeatedly takes the widest
     * unplaced button that fits the width left in the row. Buttons are added to the layout only
     * after the whole order is known.
     */
    protected void displayGenresAndMoods() {
        FlowLayout genreAndMoodView = findViewById(R.id.genres_and_moods_view);
        if (movie != null && genreAndMoodView != null) {
            List<MovieBase> genres = movie.getGenres();
            List<AltGenre> moods = movie.getMoods();
            if (genres == null && moods == null) {
                hideGenresAndMoods(genreAndMoodView);
            } else if ((moods != null && moods.size() == 0) && (genres != null && genres.size() == 0)) {
                hideGenresAndMoods(genreAndMoodView);
            } else {
                ArrayList<GenreButton> genreButtonList = new ArrayList<>();
                ArrayList<GenreButton> moodButtonList = new ArrayList<>();
                ArrayList<GenreButton> allButtonsList = new ArrayList<>();
                if (genres != null) {
                    for (MovieBase genre : genres) {
                        GenreOrMoodWrapper genreOrMoodWrapper = new GenreOrMoodWrapper(genre);
                        GenreButton gb =
                                buildGenreButton(genreOrMoodWrapper, genreAndMoodView);
                        genreButtonList.add(gb);
                    }
                }
                if (moods != null) {
                    for (AltGenre mood : moods) {
                        GenreOrMoodWrapper genreOrMoodWrapper = new GenreOrMoodWrapper(mood);
                        GenreButton gb =
                                buildGenreButton(genreOrMoodWrapper, genreAndMoodView);
                        moodButtonList.add(gb);
                    }
                }
                GenreButton firstButton = null;
                if (genreButtonList.size() > 0) {
                    // The first genre in the server's order is remembered before sorting and moved
                    // back to the front, so it always opens the first row.
                    firstButton = genreButtonList.get(0);
                }
                // Sort genres and moods buttons from biggest to smallest by size and build an array of them
                Collections.sort(genreButtonList, (GenreButton obj1, GenreButton obj2) -> obj2.getMeasuredButtonWidth() - obj1.getMeasuredButtonWidth());
                Collections.sort(moodButtonList, (GenreButton obj1, GenreButton obj2) -> obj2.getMeasuredButtonWidth() - obj1.getMeasuredButtonWidth());
                allButtonsList.addAll(genreButtonList);
                allButtonsList.addAll(moodButtonList);
                // Form rows out of the genres and moods they can fit inside. Rows are generated by pulling from
                // the front of the buttons arrays, taking buttons of the correct size first, stopping when the total
                // buttons length matches the total buttons length in the button arrays passed as input
                ArrayList<GenreButton> sortedButtonsList = new ArrayList<>();
                if (firstButton != null) {
                    allButtonsList.remove(firstButton);
                    allButtonsList.add(0, firstButton);
                }

                int widthAvailableForNewButton = genreAndMoodView.getWidth();
                int loopCount = 0;
                // Each pass places one button or, when none fits, starts a new row at full width.
                // For example, at width 1000 with buttons 600 (first), 500, 350 and 300, the order
                // is 600, then 350 (400 left, 50 after), then a new row with 500, then 300.
                while (sortedButtonsList.size() != allButtonsList.size()) {
                    Log.d(TAG, "Remaining width=" + widthAvailableForNewButton);
                    GenreButton gb;
                    if (loopCount == 0) {
                        //First button is taken from the front of the list as is
                        gb = allButtonsList.get(0);
                    } else {
                        gb = getBestSizedButtonForAvailableWidth(allButtonsList,
                                                                 widthAvailableForNewButton);
                    }
                    if (gb != null) {
                        Log.d(TAG,
                                "Found next button: " + gb.getName() + " (button width=" + gb.getMeasuredButtonWidth() + "; available width=" + widthAvailableForNewButton + ")");
                        // The remaining width goes down by the stored button width, which includes
                        // the right margin unless getBestSizedButtonForAvailableWidth trimmed it.
                        widthAvailableForNewButton =
                                widthAvailableForNewButton - gb.getMeasuredButtonWidth();
                        sortedButtonsList.add(gb);
                        // Marking the button as placed is what keeps
                        // getBestSizedButtonForAvailableWidth from picking it again on later
                        // passes.
                        gb.setAddedToDisplayContainer(true);
                    } else {
                        Log.d(TAG, "Resetting for next row...");
                        widthAvailableForNewButton = genreAndMoodView.getWidth();
                    }
                    loopCount++;
                }
                Log.d(TAG,
                        "finished sorting buttons by size (button count=" + sortedButtonsList.size() + "; iteration count=" + loopCount + ")");
                if (!sortedButtonsList.isEmpty()) {
                    Log.d(TAG,
                            "first genre button is: " + sortedButtonsList.get(0).getName());
                }
                //Now go through again and actually add them to display container in proper order
                for (GenreButton gb : sortedButtonsList) {
                    genreAndMoodView.addView(gb);
                }
            }
        }
    }

    /**
     * Inflates with the flow layout as parent so margin layout params are created, but does not
     * attach the button. It measures with the flow width as an upper bound and an unspecified
     * height, and stores the measured width plus the right margin as the width used for packing.
     */
    private GenreButton buildGenreButton(GenreOrMoodWrapper genreOrMoodWrapper,
                                         FlowLayout genreAndMoodView) {
        int flowLayoutWidth = genreAndMoodView.getWidth();
        GenreButton gb =
                (GenreButton) getLayoutInflater().inflate(R.layout.genres_button, genreAndMoodView, false);
        gb.setGenreOrMood(genreOrMoodWrapper);
        gb.measure(View.MeasureSpec.makeMeasureSpec(flowLayoutWidth, View.MeasureSpec.AT_MOST),
                0);
        ViewGroup.MarginLayoutParams mlp =
                (ViewGroup.MarginLayoutParams) gb.getLayoutParams();
        int width = gb.getMeasuredWidth() + mlp.rightMargin;
        gb.setMeasuredButtonWidth(width);
        return gb;
    }

    /**
     * Returns the first unplaced button in list order that fits; since the list is sorted widest
     * first, that is the widest one that fits. A button that fits only without its end margin has
     * that margin cut to 0 for good, in both its stored width and its layout params. For example,
     * with 200 px left, a 210 px button with a 16 px margin becomes 194 px and is returned.
     */
    protected GenreButton getBestSizedButtonForAvailableWidth(ArrayList<GenreButton> genreButtonList,
                                                              int availableWidth) {
        for (GenreButton genreButton : genreButtonList) {
            if (!genreButton.isAddedToDisplayContainer()) {
                int currentButtonWidth = genreButton.getMeasuredButtonWidth();
                if (currentButtonWidth <= availableWidth) {
                    Log.d(TAG, "Returning button as is");
                    return genreButton;
                } else {
                    ViewGroup.MarginLayoutParams mlp =
                            (ViewGroup.MarginLayoutParams) genreButton.getLayoutParams();
                    if (currentButtonWidth - mlp.getMarginEnd() <= availableWidth) {
                        Log.d(TAG, "Returning button without end margin to fit");
                        genreButton.setMeasuredButtonWidth(
                                genreButton.getMeasuredButtonWidth() - mlp.getMarginEnd());
                        mlp.setMarginEnd(0);
                        return genreButton;
                    }
                }
            }
        }
        Log.d(TAG, "No suitable button for available width (" + availableWidth + ")");
        return null;
    }

    protected void hideGenresAndMoods(FlowLayout genreAndMoodView) {
        genreAndMoodView.setVisibility(View.GONE);
    }

    /**
     * Shows the similar titles in a horizontal boxshot row, or hides both the heading and the list
     * when there are none.
     */
    protected void displaySims() {
        TextView titleView = findViewById(R.id.sims_recycler_view_heading);
        RecyclerView simsRecyclerView = findViewById(R.id.sims_recycler_view);
        if (movie != null && titleView != null && simsRecyclerView != null) {
            List<MovieBase> sims = movie.getSimilars();
            if (sims != null && sims.size() != 0) {
                simsRecyclerView.setHasFixedSize(true);
                BoxshotRowRecyclerViewAdapter recyclerViewAdapter =
                        new BoxshotRowRecyclerViewAdapter(sims);
                simsRecyclerView.setLayoutManager(
                        new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL,
                                false));
                simsRecyclerView.setAdapter(recyclerViewAdapter);
            } else {
                hideSims(titleView, simsRecyclerView);
            }
        }
    }

    protected void hideSims(TextView titleView, RecyclerView simsRecyclerView) {
        titleView.setVisibility(View.GONE);
        simsRecyclerView.setVisibility(View.GONE);
    }

    /*
     * Don't display the reviews list; only display reviews data if present (if no such data is
     * available, don't display the reviews section at all)
     */
    protected void displayReviews() {
        // The section is shown only when both the title and reviewsList are present. Inside it,
        // the review rows, average rating, best guess and write button each appear only when their
        // own data is there.
        View reviewsView = findViewById(R.id.tdp_reviews);
        if (reviewsView != null) {
            if (movie != null && reviewsList != null) {
                int totalReviewsCount = reviewsList.getTotalReviewsCount();
                Integer totalRatingsCount = movie.getNumRatings();
                Float bestGuess = movie.getPrediction();
                Float avgUserRating = movie.getaRating();
                if (totalReviewsCount > 0) {
                    TextView reviewsHeader = reviewsView.findViewById(R.id.reviews_header);
                    // The header is the reviews string in upper case followed by the total in
                    // parentheses, formatted for the default locale; for example, 1234 in a US
                    // locale gives "(1,234)".
                    String headerText = this.getString(R.string.reviews_header).toUpperCase();
                    NumberFormat numberFormatter = NumberFormat.getInstance();
                    reviewsHeader.setText(headerText + " (" + numberFormatter.format(
                            totalReviewsCount) + ")");

                    List<ReviewItem> previewReviews = Reviews.getPreviewReviews(reviewsList);
                    TableLayout reviewsTableLayout = reviewsView.findViewById(R.id.tdp_preview_reviews_table);
                    LayoutInflater inflater = getLayoutInflater();
                    if (reviewsTableLayout != null) {
                        // Dividers go before the first preview row, after each row that was
                        // actually added, and after the read-all row, so every row is framed.
                        inflater.inflate(R.layout.tdp_line_divider, reviewsTableLayout);
                        for (ReviewItem r : previewReviews) {
                            PreviewReviewRow previewReviewRow =
                                    Reviews.createPreviewReviewRow(r, movie, inflater, reviewsTableLayout);
                            if (previewReviewRow != null) {
                                reviewsTableLayout.addView(previewReviewRow);
                                inflater.inflate(R.layout.tdp_line_divider, reviewsTableLayout);
                            }
                        }

                        View readAllReviewsView =
                                inflater.inflate(R.layout.tdp_read_all_reviews_row,
                                        reviewsTableLayout, false);
                        if (readAllReviewsView != null) {
                            TextView readAllReviews =
                                    readAllReviewsView.findViewById(R.id.view_all_reviews);
                            // The read-all label keeps its layout text and appends the total count
                            // and the word reviews.
                            readAllReviews.setText(readAllReviews.getText() + " " + NumberFormat.getInstance().format(totalReviewsCount) + " reviews");
                            readAllReviewsView.setClickable(true);
                            final AppCompatActivity activity = this;
                            readAllReviewsView.setOnClickListener(new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    Intent intent = new Intent(activity, AllReviewsActivity.class);
                                    intent.putExtra(INTENT_MOVIE_ID, movie.getId());
                                    intent.putExtra(INTENT_MOVIE_NAME, movie.getName());
                                    Kryten.redirectToActivity(activity, intent, false);
                                }
                            });
                            reviewsTableLayout.addView(readAllReviewsView);
                            inflater.inflate(R.layout.tdp_line_divider, reviewsTableLayout);
                        }
                    }
                }
                // The average is shown only when there is at least one rating and the average is
                // above zero. It is rounded to one decimal: 3.86 gives round(38.6) = 39, then 3.9,
                // and "3.9 stars" is bolded inside the sentence.
                if (totalRatingsCount != null && totalRatingsCount > 0
                        && avgUserRating != null && avgUserRating > 0) {
                    TextView averageRatingTextView = reviewsView.findViewById(R.id.average_rating);
                    String starsSuffix = " stars";
                    avgUserRating = Math.round(avgUserRating * 10) / 10f;
                    String fullText = getString(R.string.tdp_reviews_average) + " of " + NumberFormat.getInstance().format(totalRatingsCount) + " ratings: " + avgUserRating + starsSuffix;
                    String boldedText = avgUserRating + starsSuffix;
                    averageRatingTextView.setText(Strings.boldTextInString(fullText, boldedText));
                }
                // The best guess is shown as the raw float, without the rounding applied to the
                // average.
                if (bestGuess != null && bestGuess > 0) {
                    TextView bestGuessTextView = reviewsView.findViewById(R.id.best_guess_for_you);
                    String starsSuffix = " stars";
                    String fullText = getString(R.string.tdp_reviews_best_guess_for_you) + " " + bestGuess + starsSuffix;
                    String boldedText = bestGuess + starsSuffix;
                    bestGuessTextView.setText(Strings.boldTextInString(fullText, boldedText));
                }

                // The write button is looked up in the whole activity, not inside reviewsView. Its
                // label changes to edit when the customer already has a review on this title.
                View writeReviewButton = findViewById(R.id.write_review_button);
                if (writeReviewButton != null) {
                    if (reviewsList.getReviewIdByCustomer() != null) {
                        TextView writeReviewText = writeReviewButton.findViewById(R.id.write_review_button_text);
                        if (writeReviewText != null) {
                            writeReviewText.setText(R.string.edit_review);
                        }
                    }
                    writeReviewButton.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            Reviews.launchWriteReviewActivity(getApplicationContext(),
                                    movie.getName(), movie.getId());
                        }
                    });
                }
                reviewsView.setVisibility(View.VISIBLE);
            } else {
                // This branch runs when reviews are disabled or the reviews request failed,
                // because both leave reviewsList null.
                Log.e(TAG,
                        "Reviews are disabled, or we got no reviewsList in response from portal-client");
                reviewsView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Works only while the disc button allows an action. It disables the button and shows its
     * spinner, waits the configured delay on the main looper, then sends the add or remove
     * request. On success it refetches the title so the button redraws from fresh data, and the
     * refresh callback turns the spinner off and re-enables the button.
     */
    protected void performQueueAction(TitleActionButtons.Action actionToPerform) {
        if (discButton.isEnabledForAction()) {
            // Shared by both actions. If the refetch fails, the button is redrawn from the title
            // already held, so the spinner and enabled state are still restored.
            PortalCallback<Movie> mdpRefreshCallback = new PortalCallback<Movie>() {
                @Override
                public void success(Movie updatedMovie) {
                    setMovie(updatedMovie);
                    discButton.toggleSpinner();
                    discButton.refresh(updatedMovie);
                    discButton.enable();
                }

                @Override
                public void error(PortalClientError error) {
                    Log.e(TAG, "Error adding to queue: " + error.getMessage());
                    discButton.toggleSpinner();
                    discButton.refresh(movie);
                    discButton.enable();
                }
            };
            discButton.disable();
            discButton.toggleSpinner();
            // The format choice is read before the delay, so the request uses the button state
            // from the moment of the tap.
            final boolean shouldAddDDFormatInsteadOfBluray = discButton.shouldAddDDFormatInsteadOfBluray();
            Handler handler = new Handler(Looper.getMainLooper());
            int delay = getResources().getInteger(R.integer.queueActionButtonDelay);
            handler.postDelayed(() -> {
                // actually perform the discButton function call depending on what the action parameter is
                if (actionToPerform == TitleActionButtons.Action.ADD) {
                    QueueManager.getInstance().addToQueue(movieId, shouldAddDDFormatInsteadOfBluray,
                            new PortalCallback<QueueUpdateResult>() {
                                @Override
                                public void success(QueueUpdateResult result) {
                                    MovieManager.getInstance()
                                            .getMovie(movieId, mdpRefreshCallback);
                                    // A SAVED result shows the saved-queue message and leaves the
                                    // counter alone. Otherwise a queue of one gives a plain
                                    // message, and a longer queue reports its size as the position
                                    // with a move-to-top action; for example, 5 items give
                                    // position #5.
                                    if (result.getStatus().equals(QueueUpdateResult.Status.SAVED)) {
                                        showSnackBar("Added to Saved Queue", Snackbar.LENGTH_SHORT);
                                    } else {
                                        if (result.getActiveQueue().size() == 1) {
                                            showSnackBar("Added to Queue", Snackbar.LENGTH_SHORT);
                                        } else {
                                            showSnackBarMoveToTop(movie,
                                                    "Added to Queue in position #" + result.getActiveQueue()
                                                            .size(), Snackbar.LENGTH_LONG);
                                        }
                                        updateQueueCounter();
                                    }
                                }

                                @Override
                                public void error(PortalClientError error) {
                                    handleQueueActionFailure(error, error.getMessage());
                                    discButton.enable();
                                }
                            }, trackingTag, parentTrackingTag);

                    // The add event is logged when the request is sent, so it is recorded whether
                    // or not the add later succeeds.
                    if (Kryten.isGoogleAnalyticsAnswersEnabled()) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.METHOD, "addToQueue");
                        bundle.putString(FirebaseAnalytics.Param.LOCATION, "mdp/sdp");
                        bundle.putString("movieId", String.valueOf(movieId));
                        bundle.putString("movieName", movie.getName());
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,
                                bundle);
                    }
                } else if (actionToPerform == TitleActionButtons.Action.REMOVE) {
                    QueueManager.getInstance().removeFromQueue(movieId,
                            new PortalCallback<com.netflix.portal.model.queue.QueueUpdateResult>() {
                                @Override
                                public void success(QueueUpdateResult result) {
                                    MovieManager.getInstance()
                                            .getMovie(movieId, mdpRefreshCallback);
                                    // The removal message, and whether the queue counter is
                                    // updated, depend on whether the held title's rent state is
                                    // SAVED.
                                    boolean wasSaved =
                                            movie.getRentState().equals(Movie.RentState.SAVED);
                                    String toastString = wasSaved ? "Removed from Saved Queue" : "Removed from Queue";
                                    showSnackBar(toastString, Snackbar.LENGTH_SHORT);
                                    //No need to update queue count if in saved queue
                                    if (!wasSaved) {
                                        updateQueueCounter();
                                    }
                                }

                                @Override
                                public void error(PortalClientError error) {
                                    handleQueueActionFailure(error, error.getMessage());
                                    discButton.enable();
                                }
                            });
                }
            }, delay);
        }
    }

    /**
     * Turns the spinner back off and shows a dialog with no retry option; the caller re-enables
     * the button afterwards.
     */
    private void handleQueueActionFailure(PortalClientError error, String message) {
        Log.e(TAG, "Error adding to queue: " + message);
        discButton.toggleSpinner();
        Utils.showAlertDialog(getSupportFragmentManager(), error);
    }

    /**
     * The boxshot height is the screen width times the boxart aspect ratio, and it is applied to
     * the sharp image, the blurred image and the gradient. Under low memory the second-largest
     * boxart is loaded instead of the largest. A successful load leads to the blur; a failed one
     * shows the placeholder unless memory is low.
     */
    protected void setBoxshotBackgroundImage() {
        backgroundImageView = findViewById(R.id.boxshot_background_image_view);
        blurredBackgroundImageView = findViewById(R.id.boxshot_background_blurred_image_view);
        if (movie != null && backgroundImageView != null && blurredBackgroundImageView != null) {
            gradientView = findViewById(R.id.boxshot_gradient);
            //Set to screen width for image size correctness
            int boxshotHeight =
                    (int) Math.round(displayMetrics.widthPixels * Images.BOXART_HEIGHT_ASPECT_RATIO);
            backgroundImageView.getLayoutParams().height = boxshotHeight;
            blurredBackgroundImageView.getLayoutParams().height = boxshotHeight;
            gradientView.getLayoutParams().height = boxshotHeight;
            Boxart boxartSize = Images.largestBoxartForBackground;
            if (Memory.isLowOnMemory(this, true)) {
                Log.w(TAG,
                        "Low memory warning; using " + Images.secondLargestBoxartForBackground + " as preferred boxart format instead of " + Images.largestBoxartForBackground);
                boxartSize = Images.secondLargestBoxartForBackground;
            }
            final AppCompatActivity activity = this;
            Images.loadBackgroundBoxshotImage(getApplicationContext(), movie, backgroundImageView,
                    boxartSize, true, new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "Picasso callback for TDP background: success");
                            createBlurredBackgroundBitmap();
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.e(TAG, "Picasso load failed for background image");
                            if (!Memory.isLowOnMemory(activity, false)) {
                                backgroundImageView.setImageDrawable(ContextCompat.getDrawable(
                                        getApplicationContext(),
                                        Images.PLACEHOLDER_BOXART_BACKGROUND));
                            }
                        }
                    }
            );
        }
    }

    /**
     * Blurs the loaded background into the second image view at 25 percent alpha. It then brings
     * the sharp image and the gradient to the front, so the blur sits behind the sharp image and
     * shows through as scrolling fades the sharp image out. A drawable that is not a
     * BitmapDrawable fails the cast and is caught by the outer handler.
     */
    protected void createBlurredBackgroundBitmap() {
        if (backgroundImageView != null && blurredBackgroundImageView != null) {
            try {
                if (!Memory.isLowOnMemory(this, false)) {
                    Log.d(TAG, "Sufficient memory; will blur background for scrolling effect");
                    if (!Memory.isLowOnMemory(this, false)) {
                        Bitmap bitmap = ((BitmapDrawable) backgroundImageView.getDrawable()).getBitmap();
                        try {
                            // Blurry downsamples the bitmap by the sampling factor (16) before
                            // blurring with radius 10, which keeps the blur cheap. The result is
                            // set on the into() target once the background work is done.
                            Blurry.with(getApplicationContext()).radius(10).sampling(16).async().from(bitmap).into(blurredBackgroundImageView);
                            blurredBackgroundImageView.setAlpha(0.25f);
                        } catch (Exception e) {
                            //Blur failures are ignored
                        }
                    }
                } else {
                    Log.w(TAG,
                            "Low memory detected; will NOT blur background for scrolling effect");
                }
            } catch (Exception e) {
                Log.e(TAG,
                        "Error creating temp bitmap; may not render blurred boxshot background (yet strangely, it may indeed blur it and work fine).");
                Log.e(TAG, e.toString());
            }
            backgroundImageView.bringToFront();
            gradientView.bringToFront();
        }
    }

    //from 1.0 to 0
    protected void setBoxshotBackgroundOpacities(int scrollY) {
        // Alpha is 1 − p^0.3, where p is scrollY divided by the top offset, so the image fades
        // fast at first. With an offset of 1000, scroll 100 gives 1 − 0.501 = 0.499 and scroll 500
        // gives 1 − 0.812 = 0.188. Values of p outside 0..1 leave the last alpha in place.
        final float opacityExponent = 0.3f; //must be 0 < x < 1, where 1 is a linear function
        float lastPosition = scrollY / ((float) (initialTopContentOffset));
        if (lastPosition >= 0 && lastPosition <= 1.0) {
            float alphaFactor = (float) (1.0 - Math.pow(lastPosition, opacityExponent));
            backgroundImageView.setAlpha(alphaFactor);
        }
    }

    /**
     * Posts a check to a handler on the calling thread's looper, here the main thread, and posts
     * it again every 100 ms until hasFinishedLayout is true. It then fades each direct child of
     * the main layout, except the rating modal, to full opacity over 200 ms.
     */
    public void displayContent() {
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (hasFinishedLayout) {
                    Log.d(TAG, "FINISHED LAYOUT; DISPLAYING CONTENT");
                    printElapsedTime();
                    // Clears any other pending posts on this handler so that no repeat check runs
                    // once the content is shown.
                    handler.removeCallbacksAndMessages(null);
                    final Bundle extras = getIntent().getExtras();
                    ArrayList<View> viewsToAnimate = new ArrayList<>();
                    for (int i = 0; i < mainLayoutView.getChildCount(); i++) {
                        Log.d(TAG,
                                "POTENTIAL VIEWS TO ANIMATE: " + mainLayoutView.getChildCount() + "; view=" + mainLayoutView.getChildAt(
                                        i).toString());
                        View view = mainLayoutView.getChildAt(i);
                        if (!(view instanceof RatableStarbarModal)) {
                            viewsToAnimate.add(view);
                        }
                    }
                    Log.d(TAG, "Animating " + viewsToAnimate.size() + " views");
                    for (View view : viewsToAnimate) {
                        view.animate().alpha(1.0f).setStartDelay(0).setDuration(200);
                        //Only display the modal on the very last animation
                        if (viewsToAnimate.indexOf(view) == viewsToAnimate.size() - 1) {
                            Handler starbarHandler = new Handler(Looper.getMainLooper());
                            starbarHandler.postDelayed(() -> {
                                //Display a rating modal if the intent contains the should-rate extra
                                if (indicatorStarbar != null && extras != null && extras.getBoolean(INTENT_SHOULD_RATE, false)) {
                                    Log.d(TAG, "Displaying starbar modal");
                                    indicatorStarbar.displayStarbarModal();
                                }
                            }, 1500);
                        }
                    }
                    isContentLoaded = true;
                } else {
                    Log.d(TAG, "NOT YET FINISHED; hasFinishedLayout=false");
                    handler.postDelayed(this, 100);
                }
            }
        });
    }

    public String getParentTrackingTag() {
        return parentTrackingTag;
    }

    /**
     * Anchors the snackbar to the content view, gives it a white background and returns it so
     * callers can add an action to it.
     */
    private Snackbar showSnackBar(String message, int duration) {
        Snackbar snackbarGravToBottom = Snackbar.make(getWindow().getDecorView()
                .findViewById(android.R.id.content), message, duration);
        snackbarGravToBottom.getView()
                .setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        snackbarGravToBottom.show();
        return snackbarGravToBottom;
    }

    /**
     * The move-to-top action asks the queue to put this title at position 1, then shows a short
     * confirmation on success or an error dialog on failure.
     */
    private Snackbar showSnackBarMoveToTop(Movie activeMovie, String message, int duration) {
        Snackbar snackbarMoveToTop = showSnackBar(message, duration);
        snackbarMoveToTop.setAction(getString(R.string.q_menu_movetop),
                new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        QueueManager.getInstance().moveQueueItem(activeMovie.getId(), 1,
                                new PortalCallback<QueueUpdateResult>() {
                                    @Override
                                    public void success(QueueUpdateResult result) {
                                        showSnackBar("Moved to top of Queue", Snackbar.LENGTH_SHORT);
                                    }

                                    @Override
                                    public void error(PortalClientError error) {
                                        Log.e(TAG,
                                                "Move to top failed for " + activeMovie.getName());
                                        Utils.showAlertDialog(getSupportFragmentManager(), error);
                                    }
                                });
                    }
                });
        return snackbarMoveToTop;
    }
}
