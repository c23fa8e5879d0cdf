/*
 * Shows a terms-of-use prompt whose text comes from the fragment arguments, wired to an internal
 * listener rather than one supplied by the caller. The primary button, labelled from the
 * arguments, opens the action URL in a web view and leaves the dialog open. The second button,
 * relabelled I Agree, asks AccountManager to record acceptance and closes the dialog only when
 * that call succeeds. On failure the error is logged and the dialog stays up, so the user can
 * press again.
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
import com.elmenix.kryten.global.util.Kryten;
import com.netflix.portal.client.AccountManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;

/**
 * An alert dialog asking the user to accept the terms of use. The dialog includes 2 buttons:
 *
 *  - Review button: opens the action URL in a web view.
 *  - I Agree: accepts the terms of use and dismisses the dialog.
 */
public class TOUAlertDialogFragment extends ActionUrlButtonAlertDialogFragment {
    private static final String TAG = "TOUAlertDialogFragment";

    /**
     * Starts as an empty string, so with no button-text argument the primary button is still
     * shown, but with blank text.
     */
    private String reviewTouButtonText = "";
    static String ALERT_TITLE = "alertTitle";
    static String ALERT_DESCRIPTION = "alertDescription";
    static String ACTION_BUTTON_TEXT = "actionButtonText";
    static String ACTION_BUTTON_URL = "actionButtonUrl";

    /**
     * Filled from the arguments in onCreateDialog; it stays null when no URL is given.
     */
    private String actionUrl;

    private DialogListener mListener = new DialogListener() {
        public void onDialogPositiveClick(DialogFragment dialog, RetryCallback callback) {
            // With no URL the click does nothing, and in neither case is the dialog dismissed.
            if (actionUrl != null) {
                Log.d(TAG, "Launching web browser for url=" + actionUrl);
                Kryten.launchWebViewForUrl(getActivity(), actionUrl);
            }
        }

        public void onDialogNegativeClick(final DialogFragment dialog) {
            // The result arrives asynchronously through the callback, and dismissal waits for
            // success.
            AccountManager.getInstance().acceptTermsOfUse(new PortalCallback<Void>() {
                @Override
                public void success(Void v) {
                    Log.d(TAG, "TOU accepted");
                    dialog.dismiss();
                }

                @Override
                public void error(PortalClientError error) {
                    Log.e(TAG, "Unable to set acceptTermsOfUse" + error.getErrorBody());
                }
            });
        }
    };

    /**
     * Builds a new TOU alert dialog from the arguments provided.
     * @return The TOU alert Dialog object.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View detailsView = layoutInflater.inflate(R.layout.alert_dialog, null);

        if (args != null) {
            // Each text is applied only when it is present and non-empty; otherwise the layout's
            // own text stays.
            if (args.get(ALERT_TITLE) != null) {
                String title = args.getString(ALERT_TITLE);
                TextView titleText = detailsView.findViewById(R.id.alertTitle);
                if (titleText != null && title != null && title.length() > 0) {
                    titleText.setText(title);
                }
            }

            if (args.get(ALERT_DESCRIPTION) != null) {
                String description = args.getString(ALERT_DESCRIPTION);
                TextView contentText = detailsView.findViewById(R.id.alertContent);
                if (contentText != null && description != null && description.length() > 0) {
                    contentText.setText(description);
                }
            }

            if (args.get(ACTION_BUTTON_TEXT) != null) {
                // Bundle.getString gives null for a value of another type, and a null here hides
                // the primary button.
                reviewTouButtonText = args.getString(ACTION_BUTTON_TEXT);
            }

            if (args.get(ACTION_BUTTON_URL) != null) {
                actionUrl = args.getString(ACTION_BUTTON_URL);
            }
        }

        Button primaryButton = detailsView.findViewById(R.id.acceptButton);
        if (reviewTouButtonText != null) {
            primaryButton.setVisibility(View.VISIBLE);
            primaryButton.setText(reviewTouButtonText);
            primaryButton.setOnClickListener(v -> {
                if (mListener != null) {
                    // Passes no retry callback, which the internal listener ignores.
                    mListener.onDialogPositiveClick(TOUAlertDialogFragment.this, null);
                }
            });
        } else {
            primaryButton.setVisibility(View.GONE);
        }

        // The secondary button is an agreement to the new TOU
        Button agreeButton = detailsView.findViewById(R.id.declineButton);

        // The declineButton view is reused for agreement, so it always shows with the I Agree
        // label whatever the arguments say.
        agreeButton.setVisibility(View.VISIBLE);
        agreeButton.setText(R.string.i_agree);
        agreeButton.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onDialogNegativeClick(TOUAlertDialogFragment.this);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(detailsView);
        return builder.create();
    }
}
