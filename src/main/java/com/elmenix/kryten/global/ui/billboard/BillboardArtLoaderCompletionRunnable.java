/*
 * Runnable that passes a list of loaded movies back to the activity that requested them.
 */
package com.elmenix.kryten.global.ui.billboard;

import android.content.Context;
import android.util.Log;

import com.netflix.portal.model.movie.Movie;

import java.util.List;

/*
 * Hands the loaded billboard movies to the context, if that context is a
 * BillboardActivity.
 */
public class BillboardArtLoaderCompletionRunnable implements Runnable {

    private static final String TAG = "BillboardArtLoaderComp";

    private Context context;

    private List<Movie> moviesLoaded;

    public BillboardArtLoaderCompletionRunnable(Context context,
                                                List<Movie> moviesLoaded) {
        this.context = context;
        this.moviesLoaded = moviesLoaded;
    }

    @Override
    public void run() {
        // The thread id is logged to show where the callback runs. A null moviesLoaded list would
        // throw here, before the context check.
        Log.d(TAG, "@@ Got callback request to process billboard movies in activity context;"
          + " moviesLoaded size=" + moviesLoaded.size()
          + "; threadId=" + Thread.currentThread().getId());

        // Any context that does not implement BillboardActivity is skipped without logging.
        if (context instanceof BillboardActivity) {
            ((BillboardActivity) context).handleBillboardArtLoaded(moviesLoaded);
        }
    }
}
