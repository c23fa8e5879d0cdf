/*
 * Contract through which dialog fragments report OK or Cancel taps, with an optional retry
 * callback.
 */
package com.elmenix.kryten.global.dialogs;

import androidx.fragment.app.DialogFragment;

public interface DialogListener {
    void onDialogPositiveClick(DialogFragment dialog, RetryCallback callback);
    void onDialogNegativeClick(DialogFragment dialog);
}
