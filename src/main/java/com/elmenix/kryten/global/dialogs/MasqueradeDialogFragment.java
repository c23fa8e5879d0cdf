/*
 * Builds the admin masquerade form: admin login and password, plus a customer email or a numeric
 * customer id, with every label and hint set in code over the masquerade_dlg layout. OK and Cancel
 * only pass the fragment to the attached DialogListener. The listener reads the entered values
 * back through getDialog() by these view ids and decides whether to dismiss.
 */
package com.elmenix.kryten.global.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elmenix.kryten.R;

public class MasqueradeDialogFragment extends DialogFragment {

    private DialogListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View content = LayoutInflater.from(getActivity())
                .inflate(R.layout.masquerade_dlg, null);

        Button okButton = content.findViewById(R.id.okButton);
        Button cancelButton = content.findViewById(R.id.cancelButton);

        TextView title = content.findViewById(R.id.alert_title);
        title.setText("Masquerade Admin");

        TextView description = content.findViewById(R.id.alert_description);
        description.setText("Please enter information below:");

        EditText ldapText = content.findViewById(R.id.adminLoginEditText);
        ldapText.setHint("Admin Login");

        EditText passwordText = content.findViewById(R.id.adminPasswordEditText);
        passwordText.setHint("Admin Password");

        // The two hints read together as email OR id. The listener uses the email when one is
        // entered, and uses the id only when the email is empty.
        EditText customerEmailText = content.findViewById(R.id.customerEmailEditText);
        customerEmailText.setHint("Customer Email OR");

        EditText customerIdText = content.findViewById(R.id.customerIdEditText);
        customerIdText.setHint("DVD CID");

        okButton.setText("Masquerade");

        okButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Called without a null check, so attachListener must run before the dialog is
                // shown.
                mListener.onDialogPositiveClick(MasqueradeDialogFragment.this, null);
            }
        });

        cancelButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onDialogNegativeClick(MasqueradeDialogFragment.this);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(content);

        return builder.create();
    }

    public void attachListener(DialogListener listener) {
        this.mListener = listener;
    }
}
