/*
 * Generic alert built from the alert_dialog layout. Its text comes from the arguments, and clicks
 * are forwarded to a listener and retry callback that the caller attaches. Button labels and the
 * description are copied into fields when setArguments runs; the title comes either from an
 * AppError error name or from a plain title. A button whose label is null is hidden, and neither
 * click dismisses the dialog itself, leaving that to the listener.
 */
package com.elmenix.kryten.global.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.AppError;

public class AlertDialogFragment extends DialogFragment {
    /**
     * Argument keys read in setArguments; the "error" and "title" keys are plain literals read in
     * onCreateDialog.
     */
    public static String ACCEPT_TEXT = "acceptButtonText";
    public static String DECLINE_TEXT = "declineButtonText";
    public static String ALERT_DESCRIPTION = "alertDescription";

    private String acceptButtonText;
    private String declineButtonText;
    private String alertDescription;
    private DialogListener mListener;

    private RetryCallback mRetryCallback;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        Bundle parameters = getArguments();
        if (parameters != null) {
            acceptButtonText = parameters.getString(ACCEPT_TEXT);
            declineButtonText = parameters.getString(DECLINE_TEXT);
            alertDescription = parameters.getString(ALERT_DESCRIPTION);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle parameters = getArguments();
        String alertTitle = "";
        AppError.Error error = null;
        if (parameters != null) {
            // An error name wins over a title: when both are present, the title argument is
            // ignored. valueOf throws if the string names no AppError.Error constant.
            if (parameters.get("error") != null) {
                error = AppError.Error.valueOf((String) parameters.get("error"));
            } else if (parameters.get("title") != null) {
                alertTitle = (String) parameters.get("title");
            }
        }

        // Build the dialog and set up the button click handlers
        View dialogView = LayoutInflater.from(getActivity())
                .inflate(R.layout.alert_dialog, null);

        TextView title = dialogView.findViewById(R.id.alertTitle);
        if (error != null) {
            title.setText(AppError.getTitle(error));
        } else {
            if (alertTitle != null && alertTitle.length() > 0) {
                title.setText(alertTitle);
            }
        }

        TextView description = dialogView.findViewById(R.id.alertContent);
        if (error != null) {
            // For an error, the description comes from AppError, which is given the description
            // argument or an empty string when there was none. Otherwise an empty description
            // keeps the layout's text.
            description.setText(AppError.getDescription(error, (alertDescription != null) ? alertDescription : ""));
        } else {
            if (alertDescription != null && alertDescription.length() > 0) {
                description.setText(alertDescription);
            }
        }

        Button acceptButton = dialogView.findViewById(R.id.acceptButton);
        if (acceptButtonText != null) {
            acceptButton.setVisibility(View.VISIBLE);
            acceptButton.setText(acceptButtonText);
            acceptButton.setOnClickListener(view -> {
                if (mListener != null) {
                    // Passes the retry callback set by attachRetryCallback, or null if none was
                    // attached.
                    mListener.onDialogPositiveClick(AlertDialogFragment.this, mRetryCallback);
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
                    mListener.onDialogNegativeClick(AlertDialogFragment.this);
                }
            });
        } else {
            declineButton.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        return builder.create();
    }

    /**
     * Without an attached listener, labelled buttons are still shown but their clicks do nothing.
     */
    public void attachListener(DialogListener dialogListener) {
        this.mListener = dialogListener;
    }

    public void attachRetryCallback(RetryCallback retryCallback) {
        this.mRetryCallback = retryCallback;
    }
}
