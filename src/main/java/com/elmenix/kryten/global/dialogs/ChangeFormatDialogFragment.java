/*
 * Shows a dialog for switching a title between the BR and DD formats and records the choice for
 * the caller. onCreateDialog reads the current format and title from the fragment arguments,
 * preselects the matching radio button and wires OK and Cancel to the attached DialogListener. The
 * OK handler stores the checked button's position before notifying the listener, so the listener
 * can call getSelectedItem to turn it back into a Format. The fragment never dismisses itself;
 * closing is left to the listener.
 */
package com.elmenix.kryten.global.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elmenix.kryten.R;
import com.netflix.portal.model.movie.FormatInfo;

public class ChangeFormatDialogFragment extends DialogFragment {

    private DialogListener mListener;
    /**
     * Position of the chosen radio button among formatGroup's children, where 0 maps to BR and 1
     * to DD. It stays 0 when no format argument is given, so the dialog then opens on BR.
     */
    private int mSelectedRadioIndex;
    private RadioGroup formatGroup;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String headerText = "Change format for \"";

        // read the current format and the title from the bundle arguments provided when instantiating dialog
        Bundle args = getArguments();

        if (args !=null)
        {
            if(args.getString("format")!=null) {
                // valueOf needs the exact name of a Format constant and throws
                // IllegalArgumentException otherwise. BR selects position 0, and every other
                // constant selects position 1.
                if (FormatInfo.Format.valueOf(args.getString("format")).equals(FormatInfo.Format.BR)) {
                    mSelectedRadioIndex = 0;
                } else
                    mSelectedRadioIndex = 1;
            }
            if(args.getString("title")!=null)
                headerText = headerText + args.getString("title") +"\"";

        }
        View content = LayoutInflater.from(getActivity())
                .inflate(R.layout.queue_changeformat_dlg, null);

        Button okButton = content.findViewById(R.id.okButton);
        Button cancelButton = content.findViewById(R.id.cancelButton);
        formatGroup = content.findViewById(R.id.formatRadioGroup);

        TextView headerTextView = content.findViewById(R.id.cfText);
        headerTextView.setText(headerText);

        if (formatGroup !=null) {
            // getChildAt returns null for an index outside the group, and the DD button is then
            // checked by id instead.
            RadioButton rb = (RadioButton) formatGroup.getChildAt(mSelectedRadioIndex);

            if (rb !=null) {
                formatGroup.check(rb.getId());
            } else //default to DVD
                formatGroup.check(R.id.radioFormatDD);
        }

        okButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (formatGroup !=null) {
                    int selectedId = formatGroup.getCheckedRadioButtonId();
                    View outerView = formatGroup.findViewById(selectedId);
                    // indexOfChild gives -1 for a view that is not a direct child of the group,
                    // and getSelectedItem then falls back to BR.
                    mSelectedRadioIndex = formatGroup.indexOfChild(outerView);
                }

                if (mListener != null)
                    mListener.onDialogPositiveClick(ChangeFormatDialogFragment.this, null);
            }
        });

        cancelButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onDialogNegativeClick(ChangeFormatDialogFragment.this);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(content);

        return builder.create();
    }

    public void attachListener(DialogListener listener) {
        this.mListener = listener;
    }

    /**
     * Reflects the last OK tap, or the preselected format if OK has not been tapped. Any index
     * other than 0 or 1 yields BR.
     */
    public FormatInfo.Format getSelectedItem() {
        FormatInfo.Format selectedFormat;

        switch (mSelectedRadioIndex) {
            case 0:
                selectedFormat = FormatInfo.Format.BR;
                break;
            case 1:
                selectedFormat = FormatInfo.Format.DD;
                break;
            default:
                selectedFormat = FormatInfo.Format.BR;
                break;
        }

        return selectedFormat;
    }
}
