/*
 * Shows a sort-order picker as a radio group and maps between MovieManager.SortType values and
 * radio positions. onCreateDialog turns the sortType argument into a radio index via
 * getSortTypeOrdinal and checks that button. The Done button stores the newly checked index and
 * calls the attached listener, which reads the choice back through getSelectedItem, the reverse
 * mapping. Indexes 0 to 3 are fixed sort types, and every other index means Suggested, or Top
 * Picks inside TopPicksActivity. Both dismissal and Done reset the hosting activity's options-menu
 * click limiter.
 */
package com.elmenix.kryten.global.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.elmenix.kryten.R;
import com.elmenix.kryten.TopPicksActivity;
import com.elmenix.kryten.global.activities.DvdAppCompatActivity;
import com.netflix.portal.client.MovieManager;

public class SortDialogFragment extends DialogFragment {
    /** The zero-based radio index of the previously-selected option. Defaults to 0 (Popularity). */
    private int mSelectedRadioIndex;

    /**
     * Set through attachListner and read only when Done is clicked, so it may be attached at any
     * time before that.
     */
    private DialogListener mListener;
    private RadioGroup sortByGroup;

    /**
     * Resets the limiter on every dismissal, including ones that do not come from the Done button.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        resetOptionsMenuClickLimiter();
        super.onDismiss(dialog);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        FragmentActivity activity = this.getActivity();
        MovieManager.SortType selectedSortType;

        if (args != null) {
            if (args.getString("sortType") != null) {
                // valueOf needs the exact constant name and throws IllegalArgumentException for
                // any other string.
                selectedSortType = MovieManager.SortType.valueOf(args.getString("sortType"));

                // Example: an argument of POPULARITY opened from TopPicksActivity is still shown
                // as Top Picks, which is index 4.
                if (activity instanceof TopPicksActivity) {
                    selectedSortType = MovieManager.SortType.TOP_PICKS;
                } else if (selectedSortType.equals(MovieManager.SortType.TOP_PICKS)) {
                    // Top Picks only applies inside the Top Picks screen; elsewhere fall back
                    // to 'Suggested' order.
                    selectedSortType = MovieManager.SortType.SUGGESTED;
                }
                // Without a sortType argument the index keeps its default of 0, Popularity.
                mSelectedRadioIndex = getSortTypeOrdinal(selectedSortType);
            }
        }

        LayoutInflater layoutInflater = LayoutInflater.from(activity);

        View detailsView = layoutInflater.inflate(R.layout.sortby_alert, null);
        Button doneButton = detailsView.findViewById(R.id.doneButton);
        sortByGroup = detailsView.findViewById(R.id.sortByRadioGroup);
        if (sortByGroup != null) {
            // getChildAt returns null when the index is past the last child, so index 4 falls back
            // to the Suggestion button if the group has four or fewer children.
            RadioButton tempButton = (RadioButton) sortByGroup.getChildAt(mSelectedRadioIndex);
            if (tempButton != null) {
                sortByGroup.check(tempButton.getId());
            } else {
                sortByGroup.check(R.id.radioSuggestion);
            }
        }

        doneButton.setOnClickListener(v -> {
            resetOptionsMenuClickLimiter();

            if (sortByGroup != null) {
                // If nothing is checked the id is -1, no view is found and indexOfChild gives -1,
                // which getSelectedItem treats the same as index 4.
                int checkedRadioButtonId = sortByGroup.getCheckedRadioButtonId();
                View radioButton = sortByGroup.findViewById(checkedRadioButtonId);
                mSelectedRadioIndex = sortByGroup.indexOfChild(radioButton);
            }
            if (mListener != null) {
                // The handler does not dismiss the dialog itself, and it passes a null retry
                // callback.
                mListener.onDialogPositiveClick(this, null);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(detailsView);
        return builder.create();
    }

    public void attachListner(DialogListener listener) {
        mListener = listener;
    }

    public MovieManager.SortType getSelectedItem() {
        MovieManager.SortType sortType;
        FragmentActivity activity = getActivity();

        // Example: index 2 gives NEWEST, while index 4 or -1 falls to the default branch.
        switch (mSelectedRadioIndex) {
            case 0:
                sortType = MovieManager.SortType.POPULARITY;
                break;
            case 1:
                sortType = MovieManager.SortType.RATING;
                break;
            case 2:
                sortType = MovieManager.SortType.NEWEST;
                break;
            case 3:
                sortType = MovieManager.SortType.ALPHABETICAL;
                break;
            default:
                if (activity instanceof TopPicksActivity) {
                    sortType = MovieManager.SortType.TOP_PICKS;
                } else {
                    sortType = MovieManager.SortType.SUGGESTED;
                }
                break;
        }
        return sortType;
    }

    /**
     * Does nothing when the host is not a DvdAppCompatActivity or when the fragment is detached.
     */
    private void resetOptionsMenuClickLimiter() {
        FragmentActivity activity = getActivity();
        if (activity instanceof DvdAppCompatActivity) {
            ((DvdAppCompatActivity)activity).resetOptionsMenuClickLimiter();
        }
    }

    /**
     * Inverse of getSelectedItem: SUGGESTED, TOP_PICKS and any other type all map to 4.
     */
    private int getSortTypeOrdinal(MovieManager.SortType sortType) {
        switch (sortType) {
            case POPULARITY:
                return 0;
            case RATING:
                return 1;
            case NEWEST:
                return 2;
            case ALPHABETICAL:
                return 3;
            default:
                return 4;
        }
    }
}
