package com.elmenix.kryten.global.dialogs;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.elmenix.kryten.global.util.Kryten;

/**
 * Event handler for the "No such title" dialog.
 */
public class NoSuchTitleDialogListener implements DialogListener {
    protected static final String TAG = "NoSuchTitleDialogListener";

    /**
     * Hides the loading spinner, then dismisses the dialog and finishes the activity
     * after the positive button is pressed.
     */
    public void onDialogPositiveClick(final DialogFragment dialog, RetryCallback callback) {
        // getActivity() is null once the fragment is detached, so the spinner is hidden only while
        // attached. The cast assumes the host is an AppCompatActivity.
        FragmentActivity activity = dialog.getActivity();
        if (activity != null) {
            Kryten.hideLoadingSpinner((AppCompatActivity)activity);
        }

        final FragmentActivity finalActivity = activity;
        Handler handler = new Handler(Looper.getMainLooper());
        // Dismiss and finish run 100 ms later on the main thread. finalActivity holds the host
        // seen at click time, so it is finished even if the fragment detaches in between.
        handler.postDelayed(new Runnable() {
            public void run() {
                dialog.dismiss();
                if (finalActivity != null) {
                    finalActivity.finish();
                }
            }
        }, 100);
    }

    /**
     * Dismisses the dialog after the negative button is pressed.
     */
    public void onDialogNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }
}
