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
import com.netflix.portal.client.PortalClient;

public class ChangePortalURLFragment extends DialogFragment {

    private DialogListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View content = LayoutInflater.from(getActivity())
                .inflate(R.layout.change_portalurl_dlg, null);

        Button okButton = content.findViewById(R.id.okButton);
        Button cancelButton = content.findViewById(R.id.cancelButton);

        TextView title = content.findViewById(R.id.alert_title);
        title.setText("Change Portal URL");

        TextView description = content.findViewById(R.id.alert_description);
        description.setText(PortalClient.getInstance().getPortalURL());

        EditText ldapText = content.findViewById(R.id.adminLoginEditText);
        ldapText.setHint("Admin Login");

        EditText passwordText = content.findViewById(R.id.adminPasswordEditText);
        passwordText.setHint("Admin Password");

        EditText portalURLEditText = content.findViewById(R.id.portalURLEditText);
        portalURLEditText.setText("https://");
        portalURLEditText.setSelection(8);

        okButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mListener is called without a null check, so attachListener must run before
                // either button is tapped.
                mListener.onDialogPositiveClick(ChangePortalURLFragment.this, null);
            }
        });

        cancelButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onDialogNegativeClick(ChangePortalURLFragment.this);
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
