/*
 * Alert from the alert_dialog layout that offers a call to customer service. The title and
 * description come from the arguments, and the two buttons are labelled from the call_cs and
 * Dismiss strings. The built-in listener calls customer service with the dialog's context on
 * accept, leaving the dialog open, and dismisses the dialog on decline.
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
import com.elmenix.kryten.global.KrytenApp;
import com.elmenix.kryten.global.util.Kryten;

public class CallCSAlertDialogFragment extends DialogFragment {
    /**
     * Argument keys; a missing, null or empty value keeps the layout's own text.
     */
    static String ALERT_TITLE = "alertTitle";
    static String ALERT_DESCRIPTION = "alertDescription";

    /**
     * Both labels are read through the application context when the fragment is constructed, so
     * that context must exist by then. Resources.getString does not return null, so both buttons
     * are always shown.
     */
    private String acceptButtonText = KrytenApp.getContext().getString(R.string.call_cs);
    private String declineButtonText = KrytenApp.getContext().getString(R.string.Dismiss);

    private DialogListener mListener = new DialogListener() {
        @Override
        public void onDialogPositiveClick(DialogFragment dialog, RetryCallback retryCallback) {
            Kryten.callCustomerService(dialog.getContext());
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {
            dialog.dismiss();
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments may be absent, in which case the layout's default title and description stay.
        Bundle args = getArguments();
        // Build the dialog and set up the button click handlers
        View dialogView = LayoutInflater.from(getActivity())
                .inflate(R.layout.alert_dialog, null);

        if (args != null) {
            if (args.get(ALERT_TITLE) != null) {
                String alertTitle = args.getString(ALERT_TITLE);
                TextView title = dialogView.findViewById(R.id.alertTitle);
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
        }

        Button acceptButton = dialogView.findViewById(R.id.acceptButton);
        if (acceptButtonText != null) {
            acceptButton.setVisibility(View.VISIBLE);
            acceptButton.setText(acceptButtonText);
            acceptButton.setOnClickListener(view -> {
                if (mListener != null) {
                    // No retry callback is passed, and the built-in listener does not use one.
                    mListener.onDialogPositiveClick(CallCSAlertDialogFragment.this, null);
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
                    mListener.onDialogNegativeClick(CallCSAlertDialogFragment.this);
                }
            });
        } else {
            declineButton.setVisibility(View.GONE);
        }

        // No standard buttons are set on the builder, so the layout's two buttons are the only
        // ones.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        return builder.create();
    }
}
