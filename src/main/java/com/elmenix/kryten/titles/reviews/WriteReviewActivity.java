/*
 * Lets a user rate a title and write or edit a review of it, then sends the review to the portal
 * and moves on to a confirmation screen. onCreate reads the movie id, name and review id from the
 * launching Intent, shows a spinner and chains three lookups: the movie, then the first page of
 * reviews to find this customer's review id, then that review, which switches the screen into
 * update mode and fills the text box. The Save menu item's state lives in enableSaveButton and is
 * applied in onPrepareOptionsMenu after each invalidateOptionsMenu call. A Save tap checks the
 * star rating, then calls createReview or updateReview; success opens ConfirmReviewActivity, while
 * failure turns the portal's error codes into a snackbar message and re-enables Save.
 */
package com.elmenix.kryten.titles.reviews;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.activities.LoadingSpinnerActivity;
import com.elmenix.kryten.global.activities.StarbarRatingCallbackActivity;
import com.elmenix.kryten.global.dialogs.Utils;
import com.elmenix.kryten.global.ui.OnOneClickListener;
import com.elmenix.kryten.global.ui.starbar.RatableStarbar;
import com.elmenix.kryten.global.util.Kryten;
import com.elmenix.kryten.global.util.Starbars;
import com.google.android.material.snackbar.Snackbar;
import com.netflix.portal.client.MovieManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.client.ReviewCallback;
import com.netflix.portal.client.ReviewManager;
import com.netflix.portal.model.movie.Movie;
import com.netflix.portal.model.movie.Show;
import com.netflix.portal.model.reviews.ReviewError;
import com.netflix.portal.model.reviews.ReviewItem;
import com.netflix.portal.model.reviews.ReviewsList;

import java.util.List;

public class WriteReviewActivity extends BaseReviewsActivity implements LoadingSpinnerActivity, StarbarRatingCallbackActivity {

    private static final String TAG = "WriteReviewActivity";

    /**
     * These three limits only appear in the messages built by handleErrors; the portal decides
     * whether a review breaks them.
     */
    private static final int MIN_REVIEW_CHARS = 80;
    private static final int MAX_REVIEW_CHARS = 2000;
    private static final int MAX_WORD_CHARS = 50;

    /**
     * Set by the first lookup; showConfirmation reads its runtime type to tell shows from movies.
     */
    private Movie movie;
    /**
     * Reported through hasFinishedLoading(); set false before each save request and true when a
     * callback ends loading.
     */
    private boolean hasFinishedLoading;

    private TextView ratingTextView;
    private TextView reviewTextView;

    private ConstraintLayout writeReviewLayout;
    private CoordinatorLayout coordinatorLayout; // For snack bar

    /**
     * Becomes 0 when the Intent has no "movieId" extra, because getIntExtra returns the given
     * default.
     */
    private Integer movieId;
    private String movieName;
    /**
     * Starts as the Intent extra and may be null; it is replaced by the id of the customer's
     * existing review when one is found, and saveUpdatedReview sends it.
     */
    private String reviewId;

    /**
     * True only after an existing review was loaded; it chooses updateReview over createReview and
     * is passed inverted to the confirmation screen.
     */
    private boolean isUpdatingReview;

    /**
     * Starts false, so Save stays disabled until the text box first changes focus or an existing
     * review is loaded.
     */
    private boolean enableSaveButton;
    /**
     * Guards the one-time clearing of the sample text, so later focus changes keep what the user
     * typed.
     */
    private boolean hasClearedExampleReview;

    private RatableStarbar starbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviews_write_review);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setActionBarToShowBackButton();

        // reviewId may be absent here; it is overwritten below if the portal reports an existing
        // review.
        Intent intent = getIntent();
        this.movieName = intent.getStringExtra("movieName");
        this.movieId = intent.getIntExtra("movieId", 0);
        this.reviewId = intent.getStringExtra("reviewId");

        setActionBarToShowTitleText(this.movieName);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        writeReviewLayout = findViewById(R.id.write_review_layout);
        ratingTextView = findViewById(R.id.rating_text_view);
        reviewTextView = findViewById(R.id.review_text);
        if (reviewTextView != null) {
            // Clear text box and reset text color when user first focuses on input
            reviewTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The listener also fires when focus is lost, but the flag makes only the
                    // first change act, and that first change also turns Save on.
                    if (!hasClearedExampleReview) {
                        reviewTextView.setText("");
                        reviewTextView.setTextColor(ContextCompat.getColor(WriteReviewActivity.this, R.color.white));
                        hasClearedExampleReview = true;
                        setEnableSaveButton();
                    }
                }
            });
        }

        // The spinner stays up across the chained requests; each branch that finishes loading
        // hides it and sets the flag.
        Kryten.showLoadingSpinner(this, 50, 1.0f, false);
        MovieManager.getInstance().getMovie(this.movieId, true, new PortalCallback<Movie>() {
            @Override
            public void success(Movie movie) {
                Log.d(TAG, "Set movie");
                setMovie(movie);
                setupStarbar(movie);
                // Runs only after the movie arrived and the starbar exists, and asks for page 1 to
                // learn whether this customer already reviewed the title.
                ReviewManager.getInstance().getReviews(movieId, 1, new PortalCallback<ReviewsList>() {
                    @Override
                    public void success(ReviewsList reviewsList) {
                        if (reviewsList != null) {
                            // A null id keeps the screen in new-review mode; a non-null id
                            // triggers a fetch of the full review to prefill the text.
                            String id = reviewsList.getReviewIdByCustomer();
                            if (id != null) {
                                Log.d(TAG, "We have an existing review");
                                Log.d(TAG, id);
                                ReviewManager.getInstance().getReview(id, new PortalCallback<ReviewItem>() {
                                    @Override
                                    public void success(ReviewItem review) {
                                        setupExistingCustomerReview(review);
                                        Kryten.hideLoadingSpinner(WriteReviewActivity.this);
                                        hasFinishedLoading = true;
                                    }

                                    @Override
                                    public void error(PortalClientError error) {
                                        Kryten.hideLoadingSpinner(WriteReviewActivity.this);
                                        hasFinishedLoading = true;
                                    }
                                });
                            } else {
                                Kryten.hideLoadingSpinner(WriteReviewActivity.this);
                                hasFinishedLoading = true;
                            }
                        }
                    }

                    @Override
                    public void error(PortalClientError error) {
                        // Only a server outage leads anywhere. Other errors from the review list
                        // just end loading.
                        if (error instanceof PortalClientError.ServerDown) {
                            Kryten.showOutageActivity();
                        }
                        Kryten.hideLoadingSpinner(WriteReviewActivity.this);
                        hasFinishedLoading = true;
                    }
                });
            }

            @Override
            public void error(PortalClientError error) {
                Log.e(TAG, "ERROR fetching movie for write review");
                Kryten.hideLoadingSpinner(WriteReviewActivity.this);
                hasFinishedLoading = true;
                // A failed movie lookup is shown as a dialog rather than the snackbar used for
                // save errors.
                Utils.showAlertDialog(getSupportFragmentManager(), error);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.write_review_menu_items, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // optionsItemClicked, from the base class, makes later taps fall through to the superclass
        // until displayError resets it.
        if (!optionsItemClicked) {
            optionsItemClicked = true;
            if (item.getItemId() == R.id.save_review) {
                Log.d(TAG, "Save review tapped");
                // When the title is unrated, hasRatedTitle already shows the error, so no request
                // is sent and Save stays enabled.
                if (hasRatedTitle()) {
                    if (isUpdatingReview) {
                        saveUpdatedReview();
                    } else {
                        saveNewReview();
                    }
                    // Disabled as soon as the request is started so a second save can't be sent
                    // meanwhile; handleErrors enables it again if the portal refuses.
                    setDisableSaveButton();
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        toggleSaveButton(menu);
        return true;
    }

    /**
     * Enable/disable the 'Save' button by setting the menu item enabled property
     */
    private void toggleSaveButton(Menu menu) {
        // Runs from onPrepareOptionsMenu, so a change to enableSaveButton shows only after
        // invalidateOptionsMenu is called.
        MenuItem saveButton = menu.findItem(R.id.save_review);
        saveButton.setEnabled(enableSaveButton);

        // Set button translucent when disabled
        if (enableSaveButton) {
            // 255 is fully opaque; 128 is about half, marking the disabled state.
            saveButton.getIcon().setAlpha(255);
        } else {
            saveButton.getIcon().setAlpha(128);
        }
    }

    @Override
    Integer getReviewMovieId() {
        return movieId;
    }

    @Override
    String getReviewMovieName() {
        return null;
    }

    private void setMovie(Movie s) {
        this.movie = s;
    }

    /**
     * Starbars builds the starbar inside writeReviewLayout with this activity as rating callback;
     * handleRating is called once so the label matches the starting rating.
     */
    private void setupStarbar(Movie movie) {
        starbar = Starbars.setupRatableStarbar(R.id.ratable_starbar, movie, this, writeReviewLayout);
        if (starbar != null) {
            handleRating(starbar.getRating());
        }
    }


    private void setEnableSaveButton() {
        this.enableSaveButton = true;
        invalidateOptionsMenu();
    }

    private void setDisableSaveButton() {
        this.enableSaveButton = false;
        invalidateOptionsMenu();
    }

    /**
     * Switches to update mode: stores the existing review's id for saveUpdatedReview, fills the
     * text, marks the sample text as cleared so focusing won't erase it, and enables Save; with no
     * text view nothing changes.
     */
    private void setupExistingCustomerReview(ReviewItem customerReview) {
        if (reviewTextView != null) {
            this.reviewId = customerReview.getReviewId();
            reviewTextView.setText(customerReview.getText());
            reviewTextView.setTextColor(ContextCompat.getColor(WriteReviewActivity.this, R.color.white));
            isUpdatingReview = true;
            hasClearedExampleReview = true;
            setEnableSaveButton();
        }
    }

    /**
     * Sends the current star rating and text box contents for movieId; both callbacks end loading
     * and hide the spinner before confirming or reporting errors.
     */
    private void saveNewReview() {
        hasFinishedLoading = false;
        Kryten.showLoadingSpinner(this, 50, 0.5f, false);
        if (movieId != null && starbar != null && reviewTextView != null) {

            ReviewManager.getInstance().createReview(movieId,
                    starbar.getRating(),
                    String.valueOf(reviewTextView.getText()),
                    false,
                    new ReviewCallback<ReviewItem>() {
                        @Override
                        public void success(ReviewItem review) {
                            hasFinishedLoading = true;
                            Kryten.hideLoadingSpinner(WriteReviewActivity.this);
                            Log.d(TAG, "Review saved!");
                            showConfirmation();
                        }

                        @Override
                        public void error(PortalClientError error, List<ReviewError> errorList) {
                            hasFinishedLoading = true;
                            Kryten.hideLoadingSpinner(WriteReviewActivity.this);
                            Log.e(TAG, "Unable to save review");
                            Log.e(TAG, error.getMessage());
                            handleErrors(error, errorList);
                        }
                    });
        }
    }

    /**
     * Same flow as saveNewReview, but keyed on reviewId, which setupExistingCustomerReview stored.
     */
    private void saveUpdatedReview() {
        hasFinishedLoading = false;
        Kryten.showLoadingSpinner(this, 50, 0.5f, false);
        if (reviewId != null && starbar != null && reviewTextView != null) {
            ReviewManager.getInstance().updateReview(reviewId,
                    starbar.getRating(),
                    String.valueOf(reviewTextView.getText()),
                    false,
                    new ReviewCallback<ReviewItem>() {
                        @Override
                        public void success(ReviewItem review) {
                            hasFinishedLoading = true;
                            Kryten.hideLoadingSpinner(WriteReviewActivity.this);
                            Log.d(TAG, "Review updated!");
                            showConfirmation();
                        }

                        @Override
                        public void error(PortalClientError error, List<ReviewError> errorList) {
                            hasFinishedLoading = true;
                            Kryten.hideLoadingSpinner(WriteReviewActivity.this);
                            Log.e(TAG, "Unable to save review");
                            Log.e(TAG, error.getMessage());
                            handleErrors(error, errorList);
                        }
                    });

        }
    }


    /*
        Start up confirmation page
     */
    private void showConfirmation() {
        Log.d(TAG, movie.getClass().getCanonicalName());
        Intent intent = new Intent(this, ConfirmReviewActivity.class);
        // "show" when the loaded object is a Show, otherwise "movie".
        intent.putExtra("movieType", movie instanceof Show ? "show" : "movie");
        intent.putExtra("movieId", this.movieId);
        intent.putExtra("movieName", this.movieName);
        // After editing an existing review, isUpdatingReview is true, so false is sent here.
        intent.putExtra(INTENT_REVIEW_IS_NEW, !isUpdatingReview);
        Kryten.redirectToActivity(this, intent, false);
    }

    /**
     * Returns false only when a starbar exists and the customer hasn't rated; with no starbar it
     * returns true.
     */
    private boolean hasRatedTitle() {
        if (starbar != null && !starbar.isCustomerRated()) {
            displayError("- You haven't rated this title\n");
            return false;
        }
        return true;
    }

    /**
     * Builds one bullet line per recognised info type and ignores unknown types; a null list adds
     * no lines and an empty list adds one generic line.
     */
    private void handleErrors(PortalClientError error, List<ReviewError> errorList) {
        StringBuilder error_message = new StringBuilder();

        if (errorList != null) {
            if (errorList.size() == 0) { // API has returned no errors here - cannot provide feedback
                error_message.append("- An unknown error occurred \uD83D\uDE15");
            } else {
                // Generate error message from API response object
                for (ReviewError errorItem : errorList) {
                    // A String switch throws NullPointerException if getInfoType() returns null.
                    // Example: REVIEW_TOO_SHORT then REVIEW_IS_ALL_UPPER_CASE gives "- Review must
                    // be at least 80 characters in length\n- Reviews cannot be all uppercase\n".
                    switch (errorItem.getInfoType()) {
                        // An empty review falls below the minimum length too, so both codes share
                        // one message.
                        case "REVIEW_EMPTY":
                        case "REVIEW_TOO_SHORT":
                            error_message.append("- Review must be at least ").append(MIN_REVIEW_CHARS).append(" characters in length\n");
                            break;
                        case "REVIEW_IS_ALL_UPPER_CASE":
                            error_message.append("- Reviews cannot be all uppercase\n");
                            break;
                        case "REVIEW_WORD_TOO_LONG":
                            error_message.append("- Single words cannot exceed ").append(MAX_WORD_CHARS).append(" characters\n");
                            break;
                        case "REVIEW_CONTAIN_BAD_WORDS":
                            error_message.append("- Review contains potentially offensive words\n");
                            break;
                        case "REVIEW_TOO_LONG":
                            error_message.append("- Review cannot be longer than ").append(MAX_REVIEW_CHARS).append(" characters\n");
                            break;
                        case "REVIEW_IS_ALL_LOWER_CASE":
                            error_message.append("- Reviews cannot be all lowercase\n");
                            break;
                    }
                }
            }
        }

        // The GONE sentence holds the phrase displayError looks for to show the message without
        // its usual wrapping.
        if (PortalClientError.Type.GONE == error.getType()) {
            error_message.append("Sorry - This feature is no longer available. \n");
        }

        displayError(error_message.toString());
        // Save is enabled again so the user can edit and retry.
        setEnableSaveButton();
    }

    private void displayError(String error_message) {
        // A failed save (unrated, or refused by the portal) lets the next Save tap through again.
        resetOptionsMenuClickLimiter();
        StringBuilder error = new StringBuilder();

        // The phrase is matched case-insensitively. Example: the unrated case becomes the
        // "couldn't save" header, then "- You haven't rated this title\n", then the retry hint.
        if (error_message != null && error_message.toLowerCase().contains("this feature is no longer available")) {
            error.append(error_message);
        } else {
            error.append("Sorry, but we couldn't save your review. Here's why:\n\n");
            error.append(error_message);
            error.append("\nPlease edit and try again.");
        }

        // Display error message in snack bar
        final Snackbar confirmSnackbar = Snackbar.make(coordinatorLayout, error, Snackbar.LENGTH_INDEFINITE);
        View snackbarView = confirmSnackbar.getView();
        // R.id.snackbar_text is the material library's id for the snackbar's message view; raising
        // its line limit lets several error bullets show.
        TextView confirmSnackbarTextView = snackbarView.findViewById(R.id.snackbar_text);
        confirmSnackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.white)); // Change snack bar background color
        confirmSnackbarTextView.setMaxLines(10); // As we're dealing with long error messages, display 10 lines at a time

        // OK only dismisses the snackbar; the user's text and rating stay as they were.
        confirmSnackbar.setAction(R.string.OK, new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                confirmSnackbar.dismiss();
            }
        });
        confirmSnackbar.show();
    }

    @Override
    public boolean hasFinishedLoading() {
        return hasFinishedLoading;
    }

    @Override
    public View getSpinnerModalRootView() {
        return writeReviewLayout;
    }

    @Override
    public void handleRating(float finalRating) {
        if (ratingTextView != null) {
            ratingTextView.setText(Starbars.getRatingTextIdentifier(starbar, (int) finalRating));
        }
    }
}
