package com.elmenix.kryten;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.elmenix.kryten.global.KrytenApp;
import com.elmenix.kryten.global.activities.DvdAppCompatActivity;
import com.elmenix.kryten.global.ui.OnOneClickListener;
import com.elmenix.kryten.global.util.Kryten;
import com.netflix.portal.client.MovieManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.model.movie.MoviePage;

/**
 * Activity that is shown to the user when an outage has been detected.
 * It keeps polling the member home request to find when the outage has ended.
 */
public class OutageActivity extends DvdAppCompatActivity {

    private static final String TAG = "OutageActivity";

    private Handler handler;
    private long retryInterval;

    private Toast toast;
    private boolean isChecking;

    public OutageActivity() {
        // The interval is read once per instance, so a changed setting applies only to activities
        // created afterwards. It is both the delay before the first poll and the gap between
        // polls.
        this.retryInterval = Kryten.getOutageRetryInterval();

        // Use the main looper so the polling runs on the UI thread
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outage);

        // Setup the button for a user to manually retry & enforce a sane clicking speed
        Button button = findViewById(R.id.outage_button);
        if (button != null) {
            button.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    Log.d(TAG, "Button click");
                    // isChecking is set by every check, silent ones included, so a tap during a
                    // background check is ignored. It is cleared only on error; after success it
                    // stays set while the app moves on.
                    if (!OutageActivity.this.isChecking) {
                        Kryten.showLoadingSpinner(OutageActivity.this, 0, 0.5f, false);
                        Log.d(TAG, "Attempt to reconnect");
                        checkForOutageComplete(false);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Kick off checks for outage status on resume
        checkForOutageComplete(true);
        // The immediate check above covers the gap until the first scheduled poll, which fires one
        // full interval later.
        pollForAvailability();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleanup runnables to conserve battery
        cancelPolling();

        // Cleanup the Toast notification (if still being shown)
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Start polling the outage status on a configured timer
     */
    private void pollForAvailability() {
        if (handler != null) {

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Runnable executing");
                    checkForOutageComplete(true);
                    if (handler != null) {
                        // The runnable re-posts itself, so it keeps firing until cancelPolling()
                        // runs. Each run sends a new request whether or not the previous one has
                        // answered.
                        handler.postDelayed(this, retryInterval);
                    }
                }
            };

            // Kick off the first runnable to start the polling
            handler.postDelayed(runnable, retryInterval);

            Log.d(TAG, "First runnable set; running every " + retryInterval + " ms");
        }
    }

    /**
     * Stop current polling by removing callbacks
     */
    private void cancelPolling() {
        if (handler != null) {
            // A null token removes every pending runnable and message on this handler, including
            // the self-re-posting poll.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Check to see if the outage status has been cleared
     */
    private void checkForOutageComplete(final boolean isSilent) {
        isChecking = true;

        MovieManager.getInstance().getMemberHome(new PortalCallback<MoviePage>() {
            @Override
            public void success(MoviePage page) {
                // Polling is cancelled before navigating away so no further checks fire from this
                // activity.
                Log.d(TAG, "Outage complete");

                // Stop polling
                cancelPolling();

                // Clear the outage flag so app operations can resume
                KrytenApp.setOutageDetected(false);

                // Head to the next screen
                Kryten.checkIfAlreadyAuthenticated(OutageActivity.this);
            }

            @Override
            public void error(PortalClientError e) {
                Log.d(TAG, "Outage still in effect");

                // Outage still in effect
                isChecking = false;
                // Runs on silent checks too, where no spinner was shown.
                Kryten.hideLoadingSpinner(OutageActivity.this);

                // If the user has clicked on the button manually, display a little popup message so they know we tried.
                if (!isSilent) {
                    // Kept in a field so onPause() can cancel it if it is still visible.
                    toast = Toast.makeText(OutageActivity.this, "We're still offline, sorry. Try again in a bit!", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }, true);
    }
}
