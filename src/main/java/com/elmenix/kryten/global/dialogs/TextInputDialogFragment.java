/*
 * Asks for a number, with the dialog heading built as Move followed by the quoted title and the
 * hint showing the allowed range. The OK button stays disabled until the field holds text. Both
 * buttons forward to the attached DialogListener, which reads the typed value back through
 * getInput. A listener must be attached before the dialog is created, because the buttons are
 * wired only at that point. Dismissing the dialog also hides the soft keyboard.
 */
package com.elmenix.kryten.global.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.elmenix.kryten.R;

public class TextInputDialogFragment extends DialogFragment {

    private DialogListener mListener;
    private EditText input;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();
        String title;
        String qsize = "";
        // Example: a title argument of Alien gives Move "Alien"; without it the heading is just
        // Move and an opening quote.
        title = "Move \"";

        if (args != null) {
            if (args.getString("title") != null) {
                title = title + args.getString("title") + "\"";
            }
            if (args.getString("qsize") != null) {
                qsize = args.getString("qsize");
            }
        }

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View detailsView = layoutInflater.inflate(R.layout.queue_move_dlg, null);

        // set custom button actions for our custom view
        Button okButton = detailsView.findViewById(R.id.okButton);
        Button cancelButton = detailsView.findViewById(R.id.cancelButton);
        input = detailsView.findViewById(R.id.inputText);
        // Enables OK whenever the field is non-empty and disables it when cleared, so typing 3
        // enables it and deleting it disables it again.
        input.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (input.getText().length() > 0) {
                    okButton.setEnabled(true);
                    okButton.setTextColor(ContextCompat.getColor(getContext(), R.color.bright_red));
                } else {
                    okButton.setEnabled(false);
                    okButton.setTextColor(ContextCompat.getColor(getContext(), R.color.bright_red));
                }
            }
        });

        TextView textView = detailsView.findViewById(R.id.dialogTitle);
        textView.setText(title);

        // Example: qsize 12 gives the hint # (1-12); the range is only a hint, and the text
        // returned by getInput is not checked against it.
        if (qsize.equals("")) {
            input.setHint("#");
        } else {
            input.setHint("# (1-" + qsize + ")");
        }

        // OK starts disabled until text is typed. If no listener was attached yet, neither button
        // gets a click handler, and attaching one later will not add it.
        if (okButton != null && mListener !=  null) {
            okButton.setEnabled(false);
            okButton.setTextColor(ContextCompat.getColor(getContext(), R.color.bright_red));
            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mListener.onDialogPositiveClick(TextInputDialogFragment.this, null);
                }
            });
        }

        if (cancelButton != null && mListener !=  null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mListener.onDialogNegativeClick(TextInputDialogFragment.this);
                }
            });
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(detailsView);
        return builder.create();
    }

    /**
     * Must be called before the dialog is created to have any effect on the buttons.
     */
    public void attachListener(DialogListener listener) {
        mListener = listener;
    }

    /**
     * Returns the raw text. input is set in onCreateDialog, so this must not be called before the
     * dialog exists.
     */
    public String getInput() {
        return input.getText().toString();
    }

    /*****************
     * If possible, make the keyboard go away when the dialog is dismissed.
     * @param dialog The alert dialog object
     *****************/
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The activity can be null once the fragment is detached, and then only the normal
        // dismissal runs.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                // Hides the keyboard in two ways: through the window's soft-input state and
                // through the input method manager for the view that has focus.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = activity.getCurrentFocus();
                if (view != null && imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
        super.onDismiss(dialog);
    }
}
