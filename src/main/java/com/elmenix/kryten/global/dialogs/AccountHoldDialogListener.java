/*
 * Handles the three buttons of a dialog, and each handler dismisses the dialog first. Positive
 * opens the account web page through an ACTION_VIEW intent and secondary calls customer service,
 * both only while the dialog still has an activity. Negative only dismisses.
 */
package com.elmenix.kryten.global.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.util.Kryten;

public class AccountHoldDialogListener implements ThreewayDialogListener {
    protected static final String TAG = "YourAccountDialog";

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, RetryCallback retryCallback) {
        dialog.dismiss();

        FragmentActivity activity = dialog.getActivity();
        if (activity != null) {
            // The address is the webBaseUrl string followed by the account_uri text. If no app can
            // open it, the failure is logged and nothing else happens.
            String yourAccountUrl = activity.getString(R.string.webBaseUrl) + activity.getText(R.string.account_uri);
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(yourAccountUrl)));
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "Something went wrong trying to launch the /YourAccount link.");
            }
        }
    }

    @Override
    public void onDialogSecondaryClick(DialogFragment dialog, RetryCallback retryCallback) {
        dialog.dismiss();

        FragmentActivity activity = dialog.getActivity();
        if (activity != null) {
            Kryten.callCustomerService(activity);
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }
}
