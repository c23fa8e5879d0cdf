/*
 * Turns a RatingBar into an editable star rating for one movie. setMovie enables it and draws the
 * customer's existing rating. A touch listener tells taps from drags, and onRatingChanged sends
 * each new whole-star rating to MovieManager through setRating. A tap on the star already chosen
 * unrates the movie, and setUnrated and setNotInterested send the values -1 and -3. Each change is
 * mirrored on an optional indicator starbar and RatableStarbarModal, and a QueueActivity found in
 * the context is told to refresh after a successful save. setMovie must run before any rating is
 * accepted, because every saving path checks isEnabled.
 */
package com.elmenix.kryten.global.ui.starbar;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;

import com.elmenix.kryten.global.activities.DvdAppCompatActivity;
import com.elmenix.kryten.global.activities.StarbarRatingCallbackActivity;
import com.elmenix.kryten.global.dialogs.Utils;
import com.elmenix.kryten.global.util.Kryten;
import com.elmenix.kryten.queue.QueueActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.netflix.portal.client.MovieManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.model.movie.Movie;

public class RatableStarbar extends BaseStarbar implements RatingBar.OnRatingBarChangeListener, View.OnTouchListener {

    private final static String TAG = "RatableStarbar";

    private QueueActivity queueActivity;
    private IndicatorStarbar indicatorStarbar;
    private RatableStarbarModal ratableModal;
    /**
     * Stays false until setMovie receives a non-null movie; while false, setRating, setUnrated and
     * setNotInterested do nothing and onRatingChanged ignores every change.
     */
    private boolean isEnabled;
    /**
     * True when the movie holds a positive rating or the not-interested value -3, and cleared by
     * setUnrated or a null or other non-positive rating.
     */
    private boolean isCustomerRated;

    /**
     * Raw getRating() captured on ACTION_DOWN; onRatingChanged and the delayed tap check compare
     * normalized ratings against it to spot a new rating or a repeat tap.
     */
    private float currentRating;
    /* Used to identify if we have a single tap: */
    private float downTouchEventXValue;

    /**
     * All three constructors set the same defaults and look for an enclosing QueueActivity, so any
     * new constructor must do both as well.
     */
    public RatableStarbar(Context context) {
        super(context);

        this.isEnabled = false;
        this.isCustomerRated = false;
        this.currentRating = 0;
        this.downTouchEventXValue = 0;

        setQueueActivityIfApplicable(context);
    }

    public RatableStarbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.isEnabled = false;
        this.isCustomerRated = false;
        this.currentRating = 0;
        this.downTouchEventXValue = 0;

        setQueueActivityIfApplicable(context);
    }

    public RatableStarbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.isEnabled = false;
        this.isCustomerRated = false;
        this.currentRating = 0;
        this.downTouchEventXValue = 0;

        setQueueActivityIfApplicable(context);
    }

    private void setQueueActivityIfApplicable(Context context) {
        // The context must be a ContextWrapper or the cast throws. A QueueActivity given directly
        // or as the immediate base context is kept; deeper wrappers are not unwrapped.
        ContextWrapper contextWrapper = (ContextWrapper) context;
        Context baseContext = contextWrapper.getBaseContext();

        if (context instanceof QueueActivity) {
            this.queueActivity = (QueueActivity) context;
        } else if (baseContext instanceof QueueActivity) {
            this.queueActivity = (QueueActivity) baseContext;
        }
    }

    @Override
    public void setMovie(Movie movie) {
        // A null movie only disables the bar; the previous movie, listeners and drawn stars are
        // left as they were.
        if (movie == null) {
            isEnabled = false;
            return;
        }

        super.movie = movie;
        isEnabled = true;
        this.setClickable(true);
        this.setIsIndicator(false);
        // Registering this view as both touch and change listener lets onTouch see each gesture
        // before the RatingBar, and onRatingChanged see the result.
        this.setOnTouchListener(this);
        this.setOnRatingBarChangeListener(this);

        // A null rating counts as unrated and clears the drawn stars.
        Float rating = movie.getcRating();

        if (rating != null) {
            if (rating > 0) {
                setStarColorYellow();
                isCustomerRated = true;
                setRatingForDisplay(movie.getcRating());
            } else {
                // -3 is the value setNotInterested sends: it counts as a customer rating but draws
                // no stars, and turns the modal's button red if a modal is already set. Example:
                // cRating 4.0 gives yellow stars at 4, -3 gives zero stars and a red button, 0 or
                // -1 gives unrated.
                if (rating.floatValue() == -3f) {
                    isCustomerRated = true;
                    setRatingForDisplay(0F);

                    if (ratableModal != null) {
                        ratableModal.setNotInterestedButtonRed();
                    }
                } else {
                    isCustomerRated = false;
                    setRatingForDisplay(0F);
                }
            }
        } else {
            isCustomerRated = false;
            setRatingForDisplay(0F);
        }

        Log.d(TAG, "Set movie for starbar; movieId=" + movie.getId() + "; starbar enabled.");
    }

    public void setIndicatorStarbar(IndicatorStarbar isb) {
        indicatorStarbar = isb;
    }

    public void setModal(RatableStarbarModal modal) {
        ratableModal = modal;
    }

    public boolean isCustomerRated() {
        return isCustomerRated;
    }

    @Override
    public void setRating(final float rating) {
        // Draws the rating at once, then saves it through MovieManager; while disabled it neither
        // draws nor saves. On failure the indicator starbar is redrawn from the movie, the modal
        // hides, and an alert appears only when the context is an AppCompatActivity.
        if (isEnabled) {
            Log.d(TAG, "@@ setRating in RatableStarbar");

            super.setRating(rating);
            MovieManager.getInstance().setRating(movie.getId(), rating, new PortalCallback<Void>() {
                @Override
                public void success(Void virtualHistoryItem) {
                    handleRatingSuccess(rating);
                }

                @Override
                public void error(PortalClientError err) {
                    Log.e(TAG, "Failed to rate movie; " + err.getMessage());

                    if (indicatorStarbar != null) {
                        indicatorStarbar.setMovie(movie);
                    }
                    if (ratableModal != null) {
                        ratableModal.hide();
                    }

                    Context context = getContext();
                    if (context instanceof AppCompatActivity) {
                        Utils.showAlertDialog(((AppCompatActivity) context).getSupportFragmentManager(), err);
                    }
                }
            });
        }
    }

    protected void setRatingForDisplay(final float rating) {
        // Calls the RatingBar's own setRating, bypassing the override, so only the drawn stars
        // change and no request is sent.
        super.setRating(rating);
        Log.d(TAG, "Set rating for display; rating=" + rating);
        Log.d(TAG, "getRating() = " + getRating());
    }

    public void setUnrated() {
        if (isEnabled) {
            // Sends -1 to the server through the override, then redraws zero stars so the bar
            // shows empty stars.
            setRating(-1F);
            setRatingForDisplay(0F);
            isCustomerRated = false;

            if (indicatorStarbar != null) {
                indicatorStarbar.hideNotInterestedIcon();
            }

            // Turns partial fill back on through the base class, as the tap-unrate path also does
            // for the indicator starbar.
            allowForPartialFill(true);
        }
    }

    public void setNotInterested() {
        if (isEnabled) {
            // Sends -3 through setRating and marks the movie customer-rated, matching how setMovie
            // reads -3; the modal colours its own button.
            setRating(-3F);
            isCustomerRated = true;

            if (indicatorStarbar != null) {
                indicatorStarbar.setNotInterested();
            }
        }
    }

    protected void handleRatingSuccess(final float rating) {
        Log.d(TAG, "@@ Successfully rated movie: " + movie.getId() + "; rating=" + rating);

        // Only a queue screen is told to refresh its ratings; elsewhere nothing is notified.
        if (queueActivity != null) {
            queueActivity.notifyRatingsChanged();
        }

        if (Kryten.isGoogleAnalyticsAnswersEnabled()) {
            // With analytics enabled, the view's context must be a DvdAppCompatActivity, because
            // the cast is unchecked.
            FirebaseAnalytics firebaseAnalytics = ((DvdAppCompatActivity) getContext()).getFirebaseAnalyticsInstance();

            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.METHOD, "rating");
                bundle.putString("location", "starbar");
                bundle.putString("rating", String.valueOf(rating));
                // The rating and movie id travel as strings inside a select-content event whose
                // method is "rating".
                bundle.putString("movieId", String.valueOf(movie.getId()));
                bundle.putString("movieName", movie.getName());
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        }
    }

    @Override
    public void onRatingChanged(final RatingBar ratingBar, final float rating, final boolean fromUser) {
        Log.d(TAG, "@@ onRatingChanged; isEnabled=" + isEnabled + "; fromUser=" + fromUser);

        // User ratings round up to whole stars. Example: a touch giving 2.3 normalizes to 3; if
        // DOWN captured 3.0, the two match and nothing is saved, leaving the repeat-tap check in
        // onTouch to unrate.
        float newNormalizedRating = getNormalizedRating(rating);
        if (isEnabled && fromUser && newNormalizedRating != currentRating) {
            Log.d(TAG, "@@ Starbar rating changed; new rating=" + rating);
            float normalizedRating = getNormalizedRating(rating);

            isCustomerRated = true;

            /** Outside the queue, mirror the new rating on the indicator starbar **/
            if (queueActivity == null) {
                if (indicatorStarbar != null) {
                    indicatorStarbar.setRating(normalizedRating);
                    indicatorStarbar.setStarColorYellow();
                    indicatorStarbar.hideNotInterestedIcon();
                }
            }

            // Saving the normalized value redraws the bar on whole stars; the change callback that
            // causes has fromUser false and is ignored.
            setRating(normalizedRating);
            setStarColorYellow();

            if (ratableModal != null) {
                ratableModal.updateRatingText(normalizedRating);
                // A star rating replaces not-interested, so the button turns gray and the modal's
                // flag clears.
                ratableModal.setNotInterestedButtonGray();
            }
        } else {
            Log.d(TAG, "@@ isEnabled=" + isEnabled + "; fromUser=" + fromUser+ "; new normalized rating=" + newNormalizedRating + "; current rating=" + currentRating);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();

        // DOWN is not consumed (false is returned below), so the RatingBar handles it too, after
        // the start position and rating are recorded.
        if (action == MotionEvent.ACTION_DOWN) {
            Log.d(TAG, "Starbar touched; current rating=" + getRating() + "; setting stars yellow and disabling partial fill");
            downTouchEventXValue = motionEvent.getX();
            currentRating = getRating();
        }

        // Every MOVE is consumed, so dragging never slides the rating; only DOWN and a tap-length
        // UP reach the RatingBar.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }

        if (action == MotionEvent.ACTION_UP) {
            // Absolute horizontal distance between DOWN and UP. Example: down at x 120 and up at
            // 126 give 6, under the 10-pixel tap limit.
            float upTouchDeltaValue = 0;
            float xValue = motionEvent.getX();

            if (xValue < downTouchEventXValue) {
                upTouchDeltaValue = downTouchEventXValue - xValue;
            } else if (xValue > downTouchEventXValue) {
                upTouchDeltaValue = xValue - downTouchEventXValue;
            }

            // The check is posted with zero delay to the main looper, so it runs after this UP has
            // been returned and handled by the RatingBar, when getRating() already holds the
            // tapped value.
            if (upTouchDeltaValue < 10) {
                /**
                 * A tap: after the rating bar has handled the event, check whether the same
                 * rating was tapped again and unrate in that case.
                 */
                new Handler(Looper.getMainLooper())
                        .postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                float touchFinger = getNormalizedRating(getRating());

                                // Equal values mean the star already chosen was tapped again, so
                                // the movie is unrated and the indicator falls back to the red
                                // prediction. Example: current 4, and a tap on the fourth star
                                // normalizes to 4 and unrates.
                                if (currentRating == touchFinger)  {
                                    Log.d(TAG, "Same rating tapped; would UNRATE");
                                    setUnrated();
                                    setRatingForDisplay(0F);

                                    if (queueActivity == null) {
                                        if (indicatorStarbar != null) {
                                            indicatorStarbar.allowForPartialFill(true);
                                            indicatorStarbar.setRating(movie.getPrediction());
                                            indicatorStarbar.setStarColorRed();
                                        }
                                    }

                                    if (ratableModal != null) {
                                        ratableModal.updateRatingText(0F);
                                    }
                                } else {
                                    Log.d(TAG, "New rating, will show it");
                                }

                                // A callback activity receives the final rating either way: 0
                                // after an unrate, otherwise the tapped value.
                                if (activity != null && activity instanceof StarbarRatingCallbackActivity) {
                                    ((StarbarRatingCallbackActivity) activity).handleRating(getRating());
                                }
                            }
                        }, 0);
            } else {
                /**
                 * Not a tap: consume the event.
                 */
                return true;
            }
        }

        /**
         * Here we say that any other event is being done by the ratingBar so we return false.
         */
        return false;
    }

    /**
     * Truncates the float result to int; values outside 0 to 5 pass through unchanged, so -3 gives
     * -3.
     */
    public int getNormalizedRating() {
        return (int) getNormalizedRating(getRating());
    }

    /**
     * Rounds any rating in (0, 5] up to the next whole star: 0.2 gives 1, 3.0 gives 3 and 3.01
     * gives 4. Zero, negatives such as -1 and -3, and values above 5 come back unchanged.
     */
    public float getNormalizedRating(float rating) {
        if (rating > 0 && rating <= 1F) {
            return 1;
        } else if (rating > 1F && rating <= 2F) {
            return 2;
        } else if (rating > 2F && rating <= 3F) {
            return 3;
        } else if (rating > 3F && rating <= 4F) {
            return 4;
        } else if (rating > 4F && rating <= 5F) {
            return 5;
        } else {
            return rating;
        }
    }
}
