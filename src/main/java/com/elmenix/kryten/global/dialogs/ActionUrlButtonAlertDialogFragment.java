/*
 * Builds an alert from the shared alert_dialog layout whose accept button opens a URL in the
 * in-app web view. Title, description, button label and URL come from the fragment arguments, and
 * the decline button is labelled with the OK string. Clicks go to a built-in listener: accept
 * launches the web view when a URL was given and leaves the dialog open, while decline dismisses
 * it.
 */
package com.elmenix.kryten.global.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.KrytenApp;
import com.elmenix.kryten.global.util.Kryten;

public class ActionUrlButtonAlertDialogFragment extends DialogFragment {
    private static final String TAG = "ActionUrlBu...gFragment";
    /**
     * Argument keys that callers use to fill the dialog; a key that is missing or null leaves the
     * layout's default text or the field's initial value.
     */
    static String ALERT_TITLE = "alertTitle";
    static String ALERT_DESCRIPTION = "alertDescription";
    static String ACTION_BUTTON_TEXT = "actionButtonText";
    static String ACTION_BUTTON_URL = "actionButtonUrl";

    /**
     * Starts as an empty string rather than null, so without an ACTION_BUTTON_TEXT argument the
     * accept button is still shown, with no label.
     */
    private String acceptButtonText = "";
    /**
     * Read through the application context when the fragment is constructed, so that context must
     * already be available.
     */
    private String declineButtonText = KrytenApp.getContext().getString(R.string.OK);
    private String actionUrl;

    private DialogListener mListener = new DialogListener() {
        @Override
        public void onDialogPositiveClick(DialogFragment dialog, RetryCallback retryCallback) {
            // With no URL argument the accept click does nothing, and the dialog is never
            // dismissed from here.
            if (actionUrl != null) {
                Log.d(TAG, "Launching web browser for url=" + actionUrl);
                Kryten.launchWebViewForUrl(getActivity(), actionUrl);
            }
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {
            dialog.dismiss();
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Build the dialog and set up the button click handlers
        View dialogView = LayoutInflater.from(getActivity())
                .inflate(R.layout.alert_dialog, null);

        if (args != null) {
            if (args.get(ALERT_TITLE) != null) {
                String alertTitle = args.getString(ALERT_TITLE);
                TextView title = dialogView.findViewById(R.id.alertTitle);
                // An empty title or description is skipped, which keeps whatever text the layout
                // defines.
                if (title != null && alertTitle != null && alertTitle.length() > 0) {
                    title.setText(alertTitle);
                }
            }
            if (args.get(ALERT_DESCRIPTION) != null) {
                String alertDescription = args.getString(ALERT_DESCRIPTION);
                TextView description = dialogView.findViewById(R.id.alertContent);
                if (description != null && alertDescription != null && alertDescription.length() > 0) {
                    description.setText(alertDescription);
                }
            }
            if (args.get(ACTION_BUTTON_TEXT) != null) {
                acceptButtonText = args.getString(ACTION_BUTTON_TEXT);
            }
            if (args.get(ACTION_BUTTON_URL) != null) {
                actionUrl = args.getString(ACTION_BUTTON_URL);
            }
        }

        Button acceptButton = dialogView.findViewById(R.id.acceptButton);
        if (acceptButtonText != null) {
            acceptButton.setVisibility(View.VISIBLE);
            acceptButton.setText(acceptButtonText);
            acceptButton.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onDialogPositiveClick(ActionUrlButtonAlertDialogFragment.this, null);
                }
            });
        } else {
            acceptButton.setVisibility(View.GONE);
        }

        Button declineButton = dialogView.findViewById(R.id.declineButton);
        if (declineButtonText != null) {
            declineButton.setVisibility(View.VISIBLE);
            declineButton.setText(declineButtonText);
            declineButton.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onDialogNegativeClick(ActionUrlButtonAlertDialogFragment.this);
                }
            });
        } else {
            declineButton.setVisibility(View.GONE);
        }

        // No standard buttons are added to the builder, so the layout's buttons and their
        // listeners are the only ones.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        return builder.create();
    }
}
