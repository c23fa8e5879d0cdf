package com.elmenix.kryten.global.dialogs;

import androidx.fragment.app.DialogFragment;

//Default implementation for a dialog action. Should be good enough if the only button is an OK
public class DefaultDialogListener implements DialogListener {

    @Override
    public void onDialogPositiveClick(DialogFragment fragment, RetryCallback callback) {
        // The dialog is dismissed before the retry runs. A null callback means OK only closes the
        // dialog.
        fragment.dismiss();
        if (callback != null) {
            callback.onRetry();
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment fragment) {
        fragment.dismiss();
    }
}
