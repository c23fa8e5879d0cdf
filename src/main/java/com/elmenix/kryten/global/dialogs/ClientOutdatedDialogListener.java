package com.elmenix.kryten.global.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.elmenix.kryten.global.util.Kryten;

/**
 * Sends the user to the Google Play store to upgrade an outdated client app.
 */
public class ClientOutdatedDialogListener implements DialogListener {
    protected static final String TAG = "ClientOutdatedDialog";

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, RetryCallback callback) {
        // The dialog is dismissed first, and the activity read afterwards is checked for null.
        dialog.dismiss(); // Close modal window

        FragmentActivity activity = dialog.getActivity();

        if (activity != null) {
            String appPackageName = activity.getPackageName(); // Get the current app package name

            String googlePlayUri = Kryten.getGooglePlaystoreAppLink();

            try {
                // The app link is tried first. If nothing handles it, the web URL gets the same
                // package name appended.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayUri + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                // no Play store app, fall back to the web URL
                googlePlayUri = Kryten.getGooglePlaystoreAppUrl();
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayUri + appPackageName)));
                } catch (Exception e) {
                    // Failure of the web fallback is only logged, and the user sees no message.
                    Log.e(TAG, "Something went wrong trying to launch the play store for a client upgrade.");
                }
            }
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        dialog.dismiss(); // nothing to do, close Dialog
    }
}
