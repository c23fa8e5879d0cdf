/*
 * Shows an alert with up to three buttons whose labels, title and description come from the
 * fragment arguments. The title and description come either from an AppError.Error named in the
 * error argument or from plain title and description strings, and the error takes precedence. Each
 * button appears only when its label argument is set. Clicks go, with any attached retry callback,
 * to the ThreewayDialogListener: the first button to onDialogPositiveClick, the second to
 * onDialogSecondaryClick and the third to onDialogNegativeClick. None of the buttons dismisses the
 * dialog itself.
 */
package com.elmenix.kryten.global.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.AppError;

/**
 * An alert dialog answerable with 3 different button responses. Its 3 buttons respectively trigger:
 *
 *  - Accept1 button: onDialogPositiveClick()
 *  - Accept2 button: onDialogSecondaryClick()
 *  - Decline button: onDialogNegativeClick()
 *
 * The listener for clicks on the 3 buttons should be attached to this fragment using the
 * attachListener method, where the provided object implements the ThreewayDialogListener interface.
 */
public class ThreewayAlertDialogFragment extends AlertDialogFragment {
    public static String ACCEPT_1_TEXT = "accept1ButtonText";
    public static String ACCEPT_2_TEXT = "accept2ButtonText";
    public static String DECLINE_TEXT = "declineButtonText";
    public static String ALERT_DESCRIPTION = "alertDescription";
    private String accept1ButtonText;
    private String accept2ButtonText;
    private String declineButtonText;
    private String alertDescription;

    /**
     * Read at click time, so attachListener may be called before or after the dialog is built.
     */
    private ThreewayDialogListener mListener;
    /**
     * Null unless attachRetryCallback was called, and passed unchanged to the positive and
     * secondary handlers.
     */
    private RetryCallback mRetryCallback;

    /**
     * Caches the button labels and the description when the arguments are set, so onCreateDialog
     * reads these fields rather than the bundle. A key that is absent leaves its field null.
     */
    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);

        Bundle args = getArguments();
        if (args != null) {
            accept1ButtonText = args.getString(ACCEPT_1_TEXT);
            accept2ButtonText = args.getString(ACCEPT_2_TEXT);
            declineButtonText = args.getString(DECLINE_TEXT);
            alertDescription = args.getString(ALERT_DESCRIPTION);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String errMsg = "";
        AppError.Error error = null;

        if (args != null) {
            if (args.get("error") != null) {
                // The value must be the exact name of an AppError.Error constant, since valueOf
                // throws otherwise. The title argument is ignored whenever error is present.
                error = AppError.Error.valueOf((String)args.get("error"));
            } else if (args.get("title") != null) {
                errMsg = (String) args.get("title");
            }
        }

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View detailsView = layoutInflater.inflate(R.layout.threeway_alert_dialog, null);

        TextView titleText = detailsView.findViewById(R.id.alertTitle);
        // With neither an error nor a non-empty title, the layout's own title text is kept.
        if (error != null) {
            titleText.setText(AppError.getTitle(error));
        } else if (errMsg != null && errMsg.length() > 0) {
            titleText.setText(errMsg);
        }

        TextView contentText = detailsView.findViewById(R.id.alertContent);
        if (error != null) {
            // Example: an error with no description argument passes an empty string to
            // AppError.getDescription as the placeholder.
            String placeholder = alertDescription != null ? alertDescription : "";
            contentText.setText(AppError.getDescription(error, placeholder));
        } else if (alertDescription != null && alertDescription.length() > 0) {
            contentText.setText(alertDescription);
        }

        Button accept1Button = detailsView.findViewById(R.id.accept1Button);
        // A null label hides the button with GONE, so it takes no space; the same rule holds for
        // the other two buttons.
        if (accept1ButtonText != null) {
            accept1Button.setVisibility(View.VISIBLE);
            accept1Button.setText(accept1ButtonText);
            accept1Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onDialogPositiveClick(ThreewayAlertDialogFragment.this, mRetryCallback);
                    }
                }
            });
        } else {
            accept1Button.setVisibility(View.GONE);
        }

        Button accept2Button = detailsView.findViewById(R.id.accept2Button);
        if (accept2ButtonText != null) {
            accept2Button.setVisibility(View.VISIBLE);
            accept2Button.setText(accept2ButtonText);
            accept2Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onDialogSecondaryClick(ThreewayAlertDialogFragment.this, mRetryCallback);
                    }
                }
            });
        } else {
            accept2Button.setVisibility(View.GONE);
        }

        Button declineButton = detailsView.findViewById(R.id.declineButton);
        if (declineButtonText != null) {
            declineButton.setVisibility(View.VISIBLE);
            declineButton.setText(declineButtonText);
            declineButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mListener !=  null) {
                        mListener.onDialogNegativeClick(ThreewayAlertDialogFragment.this);
                    }
                }
            });
        } else {
            declineButton.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(detailsView);
        return builder.create();
    }

    public void attachListener(ThreewayDialogListener listener) {
        mListener = listener;
    }

    /**
     * Overrides the parent's hook so that the callback reaches the three-way listener calls.
     */
    @Override
    public void attachRetryCallback(RetryCallback retryCallback) {
        mRetryCallback = retryCallback;
    }
}
