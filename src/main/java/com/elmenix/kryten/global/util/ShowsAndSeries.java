/*
 * Static helpers that turn show and season data into display text: year spans, disc counts and
 * season labels, plus lookup of a season by id. The year getters return 0 when a show has no
 * seasons, and getYearRange leaves out non-positive years.
 */
package com.elmenix.kryten.global.util;

import androidx.annotation.Nullable;

import com.netflix.portal.model.movie.Season;
import com.netflix.portal.model.movie.Show;

import java.util.List;

public class ShowsAndSeries {

    private static final String TAG = "util.Shows";

    //
    // Show helpers
    //

    public static int getEarliestYear(Show show) {
        // Takes the year of the first season in list order, or 0 when there are no seasons.
        List<Season> seasons = show.getSeasons();
        if (seasons.size() > 0) {
            return seasons.get(0).getYear();
        } else {
            return 0;
        }
    }

    public static int getLatestYear(Show show) {
        List<Season> seasons = show.getSeasons();
        if (seasons.size() > 0) {
            return seasons.get(seasons.size() - 1).getYear();
        } else {
            return 0;
        }
    }

    @Nullable
    public static String getYearRange(int firstYear, int lastYear) {
        // Equal years short-circuit, so (2014, 2014) gives "2014"; (2010, 2014) gives "2010-2014",
        // and (0, 2014) drops the missing side and gives "2014".
        if (firstYear == lastYear) {
            return String.valueOf(firstYear);
        } else if (firstYear > 0 && lastYear > 0) {
            return String.valueOf(firstYear + "-" + lastYear);
        } else if (firstYear > 0) {
            return String.valueOf(firstYear);
        } else if (lastYear > 0){
            return String.valueOf(lastYear);
        } else {
            return null;
        }
    }

    @Nullable
    public static String getDiscsDisplayString(int discs) {
        // Zero or negative counts give null; 1 gives "1 disc" and 3 gives "3 discs".
        if (discs < 1) {
            return null;
        } else if (discs > 1) {
            return (discs + " discs");
        } else {
            return (discs + " disc");
        }
    }

    //
    // Season helpers
    //

    public static String getSeasonDisplayText(Season season, int index) {
        String override = season.getDisplayOverride();
        // The index is zero-based, so index 0 without an override gives "Season 1"; an override
        // replaces the number entirely.
        String seasonNumber = (override != null) ? override : String.valueOf(index + 1);
        return "Season " + seasonNumber;
    }

    @Nullable
    public static Season getSeasonById(List<Season> seasons, int seasonId) {
        // A null or empty list yields null; with duplicate ids the first match in list order is
        // returned.
        if (seasons != null && seasons.size() > 0) {
            for (Season season : seasons) {
                if (season.getId() == seasonId) {
                    return season;
                }
            }
        }
        return null;
    }
}
