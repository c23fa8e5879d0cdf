/*
 * Finds star-rating views by id and binds them to an activity and either a Movie or a QueueBase.
 * Lookup searches the given view when one is passed and otherwise the activity. The public setup
 * methods turn any failure, such as a missing view or a view of another type, into a logged error
 * and a null result. getRatingTextIdentifier maps a rating to the string resource shown next to a
 * ratable bar.
 */
package com.elmenix.kryten.global.util;

import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.ui.starbar.BaseStarbar;
import com.elmenix.kryten.global.ui.starbar.IndicatorStarbar;
import com.elmenix.kryten.global.ui.starbar.RatableStarbar;
import com.netflix.portal.model.movie.Movie;
import com.netflix.portal.model.queue.QueueBase;

public class Starbars {

    private static final String TAG = "util.Starbars";

    public static IndicatorStarbar setupIndicatorStarbar(int id, Movie movie, AppCompatActivity activity, View v) {
        IndicatorStarbar starbar = null;

        try {
            // The cast throws ClassCastException when the bar found is not an IndicatorStarbar,
            // and the catch below handles it like a missing view.
            starbar = (IndicatorStarbar) getStarbarById(id, movie, activity, v);
        }
        catch (Exception e) {
            Log.e(TAG, "Exception getting indicator starbar: " + e.getMessage());
        }
        return starbar;
    }

    public static IndicatorStarbar setupIndicatorStarbar(int id, QueueBase queueBase, AppCompatActivity activity, View v) {
        IndicatorStarbar starbar = null;

        try {
            // No cast is needed because the QueueBase overload already returns an
            // IndicatorStarbar.
            starbar = getStarbarById(id, queueBase, activity, v);
        }
        catch (Exception e) {
            Log.e(TAG, "Exception getting indicator starbar: " + e.getMessage());
        }
        return starbar;
    }

    public static RatableStarbar setupRatableStarbar(int id, Movie movie, AppCompatActivity activity, View v) {
        RatableStarbar starbar = null;

        try {
            starbar = (RatableStarbar) getStarbarById(id, movie, activity, v);
        }
        catch (Exception e) {
            Log.e(TAG, "Exception getting ratable starbar: " + e.getMessage());
        }
        return starbar;
    }

    /**
     * Searches v and falls back to the activity only when v is null. It throws rather than
     * returning null, so a missing id reaches the callers' catch blocks.
     */
    private static BaseStarbar getStarbarById(int id, Movie movie, AppCompatActivity activity, View v)
            throws Exception
    {
        BaseStarbar starbar = null;
        if (v != null) {
            starbar = v.findViewById(id);
        }
        else {
            starbar = activity.findViewById(id);
        }

        if (starbar == null) {
            throw new Exception("Cannot find starbar by this id: " + id);
        }

        // Both the activity and the title are set on the bar before it is returned.
        starbar.setActivity(activity);
        starbar.setMovie(movie);

        return starbar;
    }

    /**
     * findViewById infers IndicatorStarbar here, so a view of another type with this id raises
     * ClassCastException at the assignment.
     */
    private static IndicatorStarbar getStarbarById(int id, QueueBase queueBase, AppCompatActivity activity, View v)
            throws Exception
    {
        IndicatorStarbar starbar = null;
        if (v != null) {
            starbar = v.findViewById(id);
        }
        else {
            starbar = activity.findViewById(id);
        }

        if (starbar == null) {
            throw new Exception("Cannot find starbar by this id: " + id);
        }

        starbar.setActivity(activity);
        starbar.setQueueBase(queueBase);

        return starbar;
    }

    /**
     * The rating's own text is used only when there is no bar or the customer has rated. Ratings
     * -3 and 1 to 5 have texts; any other value, such as 0, or an unrated bar, gives the generic
     * rate prompt.
     */
    public static int getRatingTextIdentifier(RatableStarbar starbar, int rating) {
        if (starbar == null || starbar.isCustomerRated()) {
            switch (rating) {
                case -3:
                    return R.string.rating_not_interested;
                case 1:
                    return R.string.rating_1;
                case 2:
                    return R.string.rating_2;
                case 3:
                    return R.string.rating_3;
                case 4:
                    return R.string.rating_4;
                case 5:
                    return R.string.rating_5;
            }
        }
        return R.string.rate_this_title;
    }
}
