/*
 * Abstract base activity that sets up shared behaviour for the app's screens. In onCreate it
 * obtains the analytics instance, locks the screen to portrait and paints the window background
 * black. Each onResume clears the options-click flag, shows a network error dialog when no network
 * is available and opens the outage screen when an outage has been flagged. The dialog includes
 * retry only if a subclass has set mRetryCallback by then. onPause hides any loading spinner, and
 * the remaining methods are helpers for the action bar, status bar, timing and snackbars.
 */
package com.elmenix.kryten.global.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.elmenix.kryten.OutageActivity;
import com.elmenix.kryten.R;
import com.elmenix.kryten.global.AppError;
import com.elmenix.kryten.global.KrytenApp;
import com.elmenix.kryten.global.Network;
import com.elmenix.kryten.global.dialogs.RetryCallback;
import com.elmenix.kryten.global.dialogs.Utils;
import com.elmenix.kryten.global.util.Kryten;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class DvdAppCompatActivity extends AppCompatActivity {

    public static final String TAG = "DvdAppCompatActivity";

    /**
     * Static, so one value is shared by all instances of every subclass; it starts at -1.
     */
    protected static int activeQueueCount = -1;

    /**
     * Cleared through resetOptionsMenuClickLimiter at the start of every onResume.
     */
    protected boolean optionsItemClicked = false;
    /**
     * Stays zero until setStartTime runs, and printElapsedTime logs nothing while it is zero.
     */
    protected long startTimeMillis;

    protected FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Must be assigned before onResume runs for the network error dialog to offer a retry; while
     * it is null, the plain dialog is shown instead.
     */
    protected RetryCallback mRetryCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // show portrait orientation only
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
    }

    @Override
    protected void onResume() {
        // The flag is reset before super.onResume, so it is already false when the activity
        // becomes visible again.
        resetOptionsMenuClickLimiter();
        super.onResume();

        if (!Network.isNetworkAvailable(getApplicationContext())) {
            if (mRetryCallback != null) {
                Utils.showAlertDialog(getSupportFragmentManager(), AppError.Error.NetworkError, mRetryCallback);
            }
            else {
                Utils.showAlertDialog(getSupportFragmentManager(), AppError.Error.NetworkError);
            }
        }

        // This check runs whether or not the network dialog was shown just above, so both can
        // happen on the same resume.
        if(KrytenApp.isOutageDetected()) {
            Log.e(TAG, "OUTAGE DETECTED");
            // Without this guard, the outage screen would relaunch itself on each of its own
            // resumes.
            if(!(this instanceof OutageActivity)) { // if not in the outage activity yet, go to it now!
                Kryten.showOutageActivity();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the spinner when the activity leaves the foreground, so it is not still showing
        // when the activity returns.
        Kryten.hideLoadingSpinner(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        String currentClass = this.getLocalClassName();
        // An inflation failure is logged to Crashlytics and logcat and then swallowed, so the
        // activity keeps running without a layout. Later findViewById calls then return null.
        try {
            super.setContentView(layoutResID);
        } catch (Exception setContentViewEx) {
            Kryten.logToFirebaseCrashlytics("Error in setContentView, possible layout inflation exception for layout id:" +
                    layoutResID + " in class: " + currentClass, setContentViewEx);
            Log.e(TAG, "ERROR inflating XML!");
            Log.e(TAG, setContentViewEx.toString());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar Up arrow acts like the back button, and returning true reports the
        // navigation as handled.
        onBackPressed();

        return true;
    }

    /**
     * Returns null if called before onCreate has assigned the field.
     */
    public FirebaseAnalytics getFirebaseAnalyticsInstance() {
        if (mFirebaseAnalytics != null) {
            return mFirebaseAnalytics;
        } else {
            // no Firebase instance available!
            return null;
        }
    }

    public void resetOptionsMenuClickLimiter() {
        this.optionsItemClicked = false;
    }

    public void setStatusBarHidden() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void launchWebBrowserWithUri(String uri) {
        Kryten.launchWebViewForUri(this, uri);
    }

    public void setActionBarToShowLogo() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            Log.d(TAG, "Setting action bar title as logo");

            // disable the default title text
            actionBar.setDisplayShowTitleEnabled(false);

            // The logo view comes from the subclass layout; if that layout has no such view, only
            // the default title is hidden.
            ImageView titleView = findViewById(R.id.dvd_logo_icon);
            if (titleView != null) {
                titleView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setActionBarToShowTitleText(int titleResId) {
        String title = (String) getText(titleResId);
        setActionBarToShowTitleText(title);
    }

    public void setActionBarToShowNoTitle() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Log.d(TAG, "Setting action bar title empty");
            // Sets an empty title but leaves title display enabled, unlike setActionBarToShowLogo.
            actionBar.setTitle("");


        }
    }
    public void setActionBarToShowTitleText(String title) {

        ActionBar actionBar = getSupportActionBar();
        // A null title is ignored, so the previous title stays in place.
        if (actionBar != null && title != null) {
            Log.d(TAG, "Setting action bar title as text: '" + title + "'");
            actionBar.setTitle(title);
        }
    }

    public void setActionBarToShowBackButton() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            Log.d(TAG, "Showing back button in action bar");

            // Enable the Up button for back functionality
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name; getIdentifier returns 0 when it is not found,
        // so the method then returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    protected void setStartTime() {
        this.startTimeMillis = System.currentTimeMillis();
    }

    protected void printElapsedTime() {
        if (startTimeMillis > 0) {
            // For example, a start of 1000 and a current time of 1250 log 250ms.
            long endTime = System.currentTimeMillis() - startTimeMillis;
            Log.d(TAG, "### ELAPSED TIME: " + endTime + "ms");
        }
    }

    protected void hideLoadingSpinner() {
        Kryten.hideLoadingSpinner(this);
    }

    public static void showSnackBar(final Activity activity,
                                    final CharSequence text,
                                    final int duration,
                                    CharSequence resultText,
                                    View.OnClickListener listener) {
        if (activity != null) {
            // The snackbar is anchored to the activity's content view; a null activity makes the
            // whole call do nothing.
            Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView()
                    .findViewById(android.R.id.content), text, duration);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

            // resultText is only used when a listener is given; otherwise no action button
            // appears.
            if (listener != null) {
                snackbar.setAction(resultText, listener);
            }

            // Get the TextView from the Snackbar layout to allow links to work
            TextView snackbarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
            snackbarTextView.setMovementMethod(LinkMovementMethod.getInstance());
            snackbarTextView.setAutoLinkMask(Linkify.ALL);
            // Setting the same text again makes the auto-link mask set just above apply to it, so
            // links become clickable.
            snackbarTextView.setText(snackbarTextView.getText());

            // set max lines to 20
            snackbarTextView.setMaxLines(20);

            // show is called last, after all styling, so the snackbar appears already configured.
            snackbar.show();
        }
    }
}
