/*
 * A read-only starbar that shows one of three things, chosen in setRatingsForDisplay: the
 * customer's rating in yellow, a not-interested marker, or a predicted rating in red. setMovie and
 * setQueueBase store their source and then pass that source's prediction and customer rating to
 * setRatingsForDisplay. A bar with a movie or queue item becomes touch-enabled. An ACTION_DOWN
 * then opens the RatableStarbarModal found in the activity and hands this bar to the
 * RatableStarbar inside it. The not-interested icon is looked up in the parent view, not in the
 * bar itself.
 */
package com.elmenix.kryten.global.ui.starbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.elmenix.kryten.R;
import com.netflix.portal.model.movie.Movie;
import com.netflix.portal.model.queue.QueueBase;

/**
 * Displays a read-only rating. Touching the starbar opens the ratable starbar modal
 * for the current movie or queue item.
 */

public class IndicatorStarbar extends BaseStarbar implements View.OnTouchListener {
    private static final String TAG = "IndicatorStarbar";

    /**
     * Alternative source to movie. displayStarbarModal uses movie when it is set and falls back to
     * this.
     */
    private QueueBase queueBase;

    // Required constructors
        public IndicatorStarbar(Context context) {
        super(context);
    }

    public IndicatorStarbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorStarbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setMovie(final Movie movie) {
        // Stored before setRatingsForDisplay so that method's clickable check sees it. movie must
        // be non-null here.
        this.movie = movie;
        setRatingsForDisplay(movie.getPrediction(), movie.getcRating());
        Log.d(TAG, "Set movie for starbar; movieId=" + movie.getId() + "; configuring");
    }

    public void setQueueBase(QueueBase queueBase) {
        this.queueBase = queueBase;
        setRatingsForDisplay(queueBase.getPrediction(), queueBase.getcRating());
        Log.d(TAG, "Set queuebase for starbar; movieId=" + queueBase.getId() + "; configuring");
    }

    public void setRatingsForDisplay(Float prediction, Float cRating) {
        // When both values are null, the method returns before setIsIndicator or any listener is
        // set, leaving the bar as configured so far.
        if (prediction == null && cRating == null) {
            Log.d(TAG, "Ratings are null, disabling starbar");
            return;
        }

        // This is an indicator
        setIsIndicator(true);

        // With a movie or queue item set it's /potentially/ ratable, so make it clickable.
        if (this.movie != null || this.queueBase != null) {
            this.setClickable(true);
            this.setOnTouchListener(this);
            Log.d(TAG, "Starbar enabled for rating (tappable)");
        }
        else {
            Log.d(TAG, "Starbar is read-only");
        }

        // First check for a c rating, indicating the user has rated the movie
        if (cRating != null && cRating > 0) {
            hideNotInterestedIcon();
            allowForPartialFill(false);
            this.setRating(cRating);
            Log.d(TAG, "Set rating (customer): " + cRating);
            this.setStarColorYellow();
        }
        // If they haven't rated it, they may have indicated they aren't interested in the movie
        else if (cRating != null && cRating == NOTINTERESTED) {
            setNotInterested();
            Log.d(TAG, "Set rating as not interested");
        }
        // If the user hasn't explicitly rated the movie, a prediction is used if available
        else if (prediction != null && prediction > 0) {
            hideNotInterestedIcon();
            allowForPartialFill(true);
            this.setRating(prediction);
            Log.d(TAG, "Set rating (predicted): " + prediction);
            this.setStarColorRed();
        }
        else {
            Log.e(TAG, "No ratings");
        }

        Log.d(TAG, "Starbar configured successfully");
    }

    @Override
    public boolean onTouch(View v, MotionEvent m) {
        // Only ACTION_DOWN with an activity set opens the modal and consumes the event. Anything
        // else returns false, so the view's normal touch handling runs.
        if (m.getAction() == MotionEvent.ACTION_DOWN) {
            if (activity != null) {
                Log.d(TAG, "Touch DOWN event and activity != null, displaying starbar modal");
                displayStarbarModal();

                return true;
            }
        }

        return false;
    }

    public void displayStarbarModal() {
        // activity must be non-null here. onTouch checks it, but direct callers must make sure of
        // it themselves.
        RatableStarbarModal starbar = activity.findViewById(R.id.ratable_starbar_modal);
        if (starbar != null) {
            if (movie != null) {
                starbar.setMovie(movie, true, false);
            }
            else {
                starbar.setQueueBase(queueBase);
            }

            RatableStarbar r = starbar.findViewById(R.id.ratable_starbar);
            r.setIndicatorStarbar(this);
        }
        else {
            Log.d(TAG, "Unable to show starbar modal");
        }
    }

    public void setNotInterested() {
        Log.d(TAG, "setting not interested");
        // A rating of 0 empties every star, and the separate icon marks the not-interested state.
        this.setRating(0f);

        ImageView x = getNotInterestedIcon();
        if (x != null) {
            x.setVisibility(VISIBLE);
        }
    }

    public void hideNotInterestedIcon() {
        ImageView x = getNotInterestedIcon();
        if (x != null) {
            x.setVisibility(GONE);
        }
    }

    private ImageView getNotInterestedIcon() {
        // The icon is found through the parent, so it is null while the bar is not attached, and
        // callers then skip the visibility change.
        ViewParent p = getParent();
        if (p != null) {
            return ((View)p).findViewById(R.id.not_interested);
        }
        else {
            return null;
        }
    }
}
