package com.elmenix.kryten.global.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.elmenix.kryten.R;

/**
 * Event handler for the terms of service dialog.
 */
public class TermsOfServiceDialogListener implements DialogListener {
    protected static final String TAG = "TermsOfServiceDialog";

    /**
     * Launches a web browser when the first button is pressed.
     */
    public void onDialogPositiveClick(DialogFragment dialog, RetryCallback callback) {
        // Dismisses before opening the link, so the dialog is gone whether or not the launch
        // succeeds.
        dialog.dismiss();

        FragmentActivity activity = dialog.getActivity();
        if (activity != null) {
            // The base URL and terms path are concatenated directly, so any separator must be in
            // one of the two strings.
            String touUrl = activity.getString(R.string.webBaseUrl) + activity.getText(R.string.terms_uri);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(touUrl));
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "Something went wrong trying to launch the /YourAccount link.");
            }
        }
    }

    /**
     * Dismisses the dialog when the second button is pressed.
     */
    public void onDialogNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }
}
