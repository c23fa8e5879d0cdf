package com.elmenix.kryten.global.dialogs;

import androidx.fragment.app.DialogFragment;

/**
 * Interface definition for a callback to be invoked when a threeway alert dialog is used.
 */
public interface ThreewayDialogListener extends DialogListener {
    /**
     * Fired by the Accept2 button with the dialog's retry callback, which may be null.
     */
    void onDialogSecondaryClick(DialogFragment dialog, RetryCallback callback);
}
