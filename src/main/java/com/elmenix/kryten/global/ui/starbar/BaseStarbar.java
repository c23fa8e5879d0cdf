/*
 * Abstract rating bar shared by the starbar views. It holds the movie and activity that subclasses
 * use, constants for star values and the negative markers for unrated and not interested, and
 * helpers that colour the stars and set fill granularity. setMovie(int) fetches the movie
 * asynchronously through MovieManager and hands the result to the subclass's setMovie(Movie).
 * Subclasses read the activity field, and IndicatorStarbar ignores touches until setActivity has
 * been called.
 */
package com.elmenix.kryten.global.ui.starbar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.elmenix.kryten.R;
import com.netflix.portal.client.MovieManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.model.movie.Movie;

/**
 * The base class to implement display of ratings.
 * This base starbar will display the ratings without additional functionality.
 */

public abstract class BaseStarbar extends AppCompatRatingBar {
    private static final String TAG = "BaseStarbar";

    /**
     * Subclasses decide how a loaded movie configures the bar. It is called either directly or
     * from setMovie(int) once the fetch succeeds.
     */
    public abstract void setMovie(final Movie movie);

    public static final int ONE = 1;
    public static final int TWO = 2;
    public static final int THREE = 3;
    public static final int FOUR = 4;
    public static final int FIVE = 5;
    /**
     * UNRATED (-1) and NOTINTERESTED (-3) are negative, so they cannot be mistaken for the values
     * 1 to 5. IndicatorStarbar compares the customer rating against NOTINTERESTED.
     */
    public static final int UNRATED = -1;
    public static final int NOTINTERESTED = -3;

    protected Movie movie;
    protected AppCompatActivity activity;

    // Required constructors
    public BaseStarbar(Context context) {
        super(context);
    }

    public BaseStarbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseStarbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Convenience method to get a movie quickly from an ID; calls setMovie(movie)
    public void setMovie(int movieId) {
        // The result arrives in a callback. On error the bar is left as it was and only a log line
        // is written.
        MovieManager.getInstance().getMovie(movieId, new PortalCallback<Movie>() {
            @Override
            public void success(Movie movie) {
                setMovie(movie);
            }

            @Override
            public void error(PortalClientError portalClientError) {
                Log.e("BaseStarbar", "Unable to get movie for starbar, will be disabled.");
            }
        });
    }

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    protected void setStarColorYellow() {
        int yellow = ContextCompat.getColor(this.getContext(), R.color.starbar_star_yellow);
        int gray = ContextCompat.getColor(this.getContext(), R.color.starbar_star_gray);

        Drawable drawable = this.getProgressDrawable();
        // The tint colours the whole drawable. For a layer list, layer 0 is also filtered gray and
        // layers 1 and 2 yellow. SRC_ATOP replaces each layer's own colour while keeping its
        // shape.
        DrawableCompat.setTint(drawable, yellow);

        if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable)drawable;
            layers.getDrawable(0).setColorFilter(gray, PorterDuff.Mode.SRC_ATOP);
            layers.getDrawable(1).setColorFilter(yellow, PorterDuff.Mode.SRC_ATOP);
            layers.getDrawable(2).setColorFilter(yellow, PorterDuff.Mode.SRC_ATOP);
        }
    }

    protected void setStarColorRed() {
        int red = ContextCompat.getColor(this.getContext(), R.color.starbar_star_red);
        int gray = ContextCompat.getColor(this.getContext(), R.color.starbar_star_gray);

        Drawable drawable = this.getProgressDrawable();
        // Same layering as the yellow version. IndicatorStarbar uses red for predicted ratings and
        // yellow for the customer's own rating.
        DrawableCompat.setTint(drawable, red);

        if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable)drawable;
            layers.getDrawable(0).setColorFilter(gray, PorterDuff.Mode.SRC_ATOP);
            layers.getDrawable(1).setColorFilter(red, PorterDuff.Mode.SRC_ATOP);
            layers.getDrawable(2).setColorFilter(red, PorterDuff.Mode.SRC_ATOP);
        }
    }

    protected void allowForPartialFill(boolean allowPartialFill) {
        // Called before setRating, because the step size decides how finely the next rating is
        // stored. A rating of 3.7 shows as 3.7 stars with step 0.1 and rounds to 4 with step 1.
        if (allowPartialFill) {
            this.setStepSize(0.1f);
        }
        else {
            this.setStepSize(1f);
        }
    }
}
