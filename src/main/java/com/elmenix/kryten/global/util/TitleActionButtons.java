/*
 * Maps a title's rent state to a queue action and looks up button labels by ActionKey, with "All"
 * variants for multi-disc titles.
 */
package com.elmenix.kryten.global.util;

import android.util.Log;

import com.netflix.portal.model.movie.Movie;

import java.util.Arrays;
import java.util.List;

public class TitleActionButtons {
    private static final String TAG = "utils.TitleActionButton";

    /**
     * Both lists are indexed by ActionKey ordinal, so their entries must stay in the enum's order;
     * each has seven entries for the seven keys.
     */
    private static List<String> SINGLE_DISC_VALUES = Arrays.asList("Add", "In Queue", "At Home", "Save", "Saved", "Unavailable", "");
    private static List<String> MULTIPLE_DISC_VALUES = Arrays.asList("Add All", "In Queue", "At Home", "Save All", "Saved", "Unavailable", "");

    public enum Action {
        ADD,
        REMOVE,
    }

    /**
     * RENT and SAVE mean the title can be added, and IN_QUEUE and SAVED mean it can be removed;
     * null or any other state gives null.
     */
    public static Action getActionByRentState (Movie.RentState rentState) {
        if (rentState != null) {
            switch (rentState) {
                case RENT:
                case SAVE:
                    return Action.ADD;
                case IN_QUEUE:
                case SAVED:
                    return Action.REMOVE;
            }
        }
        return null;
    }

    public enum ActionKey {
        ADD_TEXT,
        IN_QUEUE_TEXT,
        AT_HOME_TEXT,
        SAVE_TEXT,
        SAVED_TEXT,
        UNAVAILABLE_TEXT,
        EMPTY_TEXT,
    }


    public static class ActionString {
        public static String get(ActionKey key, boolean isSeries) {
            // For example, ADD_TEXT has ordinal 0 and gives "Add", or "Add All" when isSeries is
            // true. A key past the end of the list is logged and yields null.
            int index = key.ordinal();
            List<String> actions = isSeries ? MULTIPLE_DISC_VALUES : SINGLE_DISC_VALUES;
            String actionStr = null;

            try {
                actionStr = actions.get(index);
            }
            catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "No action string found at index: " + index + "; isMultiDisc=" + isSeries + "; returning null");
            }

            return actionStr;
        }
    }
}
