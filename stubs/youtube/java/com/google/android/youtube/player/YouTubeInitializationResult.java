package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Stand-in for the YouTube Android Player API's initialisation results (the API can't be had here).
 */
public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING, INVALID_APPLICATION_SIGNATURE;

    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        return new AlertDialog.Builder(activity).setMessage(name()).setOnCancelListener(cancelListener).create();
    }
}
