/*
 * Formats search result fields for display: running time in minutes, a list of crew role keys, and
 * a season count.
 */
package com.elmenix.kryten.search;

import java.util.List;

public class SearchUtils {

    /**
     * The value must be non-null for unboxing; e.g. 135 gives "2h 15m", 120 gives "2h " with a
     * trailing space, 45 gives "45m", and 0 gives "".
     */
    public static String displayableLength(Integer movieLength) {
        int hours = movieLength / 60;
        int mins = movieLength % 60;
        String time = "";
        if (hours > 0) {
            time = time + hours + "h ";
        }
        if (mins > 0) {
            time = time + mins + "m";
        }
        return time;
    }

    /**
     * Roles come out in the fixed order Director, Actor, Creator whatever the input order;
     * duplicate entries collapse and unknown or differently cased keys are ignored.
     */
    static String displayableCrewTypes(List<String> crewTypes) {
        boolean isDirector = false;
        boolean isActor = false;
        boolean isCreator = false;

        for (String crewtype : crewTypes) {
            switch (crewtype) {
                case "director":
                    isDirector = true;
                    break;
                case "actor":
                    isActor = true;
                    break;
                case "creator":
                    isCreator = true;
                    break;
                default:
                    break;
            }
        }

        String strRoles = "";
        if (isDirector) {
            strRoles += "Director, ";
        }
        if (isActor) {
            strRoles += "Actor, ";
        }
        if (isCreator) {
            strRoles += "Creator ";
        }
        // The trim removes only a trailing ", ", e.g. ["actor","director"] gives "Director,
        // Actor", while one including "creator" ends with "Creator ".
        if (strRoles.endsWith(", ")) {
            strRoles = strRoles.substring(0, strRoles.length() - 2);
        }

        return strRoles;
    }

    static String displayNumbersOfSeasons(int numberOfSeasons) {
        // Only counts above 1 get the plural, so 0 gives "0 season".
        return numberOfSeasons + " season" + (numberOfSeasons > 1 ? "s" : "");
    }
}
