/*
 * Picasso fetch callback that records each billboard movie whose art arrived within five seconds
 * of the load start, and runs the billboard completion once all target movies are recorded.
 * Instances share the loaded list, the target list and the timer with their creator. When a
 * success makes the two list sizes equal, the timer is cancelled and
 * BillboardArtLoaderCompletionRunnable is posted to the activity's UI thread.
 */
package com.elmenix.kryten.global.util;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.elmenix.kryten.global.ui.billboard.BillboardArtLoaderCompletionRunnable;
import com.netflix.portal.model.movie.Movie;
import com.squareup.picasso.Callback;

import java.util.List;
import java.util.Timer;

class BillboardArtPicassoCallback implements Callback {
    private static final String TAG = "BillboardArtPicassoCall";

    // Inputs
    final long startTime;
    final List moviesLoaded;
    final List billboardMovies;
    final Timer timer;
    final AppCompatActivity activity;
    final Context context;

    // Internals
    private Movie loadedMovie;

    /**
     * ctor
     *
     * @param startTime  Time at which the loading started
     * @param loaded     Movies loaded list; this list is appended!
     * @param toLoad     Movies being loaded
     * @param timer      Timer used to wait for this object to complete; caller must cancel
     *                   on completion.
     */
    public BillboardArtPicassoCallback(Movie loadedMovie, long startTime, List loaded, List toLoad,
            Timer timer, AppCompatActivity activity, Context context) {
        this.startTime = startTime;
        this.moviesLoaded = loaded;
        this.billboardMovies = toLoad;
        this.timer = timer;
        this.activity = activity;
        this.context = context;

        // Don't pollute the loaded list with late arrivals
        if ((System.currentTimeMillis() - startTime) < 5000) {
            this.loadedMovie = loadedMovie;
        }
    }

    @Override
    public void onSuccess() {
        if (loadedMovie != null) {
            Log.d(TAG, "@@ Successfully loaded billboard art for: " + loadedMovie.getName() +
                    "; threadId=" + Thread.currentThread().getId());
            moviesLoaded.add(loadedMovie);
            Log.d(TAG, "@@ Total elapsed time to load thus far: " + (System.currentTimeMillis() - startTime) + "ms");

            // Sizes must match exactly. A failed load adds nothing, so after any error this branch
            // is never reached.
            if (moviesLoaded.size() == billboardMovies.size()) {
                complete();
            }
        }
    }

    @Override
    public void onError(Exception ex) {
        if (loadedMovie != null) {
            Log.d(TAG, "@@ Failed to load billboard art for: " + loadedMovie.getName() +
                    "; threadId=" + Thread.currentThread().getId());
        }
    }

    private void complete() {
        Log.d(TAG, "@@ Finished loading billboard art, calling completion handler; " +
                "moviesLoaded size=" + moviesLoaded.size() +
                "; threadId=" + Thread.currentThread().getId());

        // Stops the creator's polling task so its timeout branch does not also run completion.
        timer.purge();
        timer.cancel();

        // The completion runnable runs on the UI thread whichever thread delivered this callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "@@ Completing billboard art loading; " +
                        "threadId=" + Thread.currentThread().getId());

                new BillboardArtLoaderCompletionRunnable(context, moviesLoaded).run();
            }
        });
    }
}
