/*
 * Year, disc-count and season-label helpers for shows made of seasons that hold discs. The year
 * getters read the first and last entries of the season list, so they give the earliest and latest
 * years only when seasons are listed in year order. Their result of 0 for a null show or no
 * seasons feeds getYearRange, which treats non-positive years as absent.
 */
package com.elmenix.kryten.global.util;

import com.netflix.portal.model.movie.Disc;
import com.netflix.portal.model.movie.Season;
import com.netflix.portal.model.movie.Show;

import java.util.List;

public class ShowsAndSeasons {

    private static final String TAG = "util.Shows";

    /**
     * Returns 0 when the show is null or has no seasons.
     */
    public static int getEarliestYear(Show show) {
        int year = 0;
        if (show != null) {
            List<Season> seasons = show.getSeasons();

            if (seasons.size() > 0) {
                year = seasons.get(0).getYear();
            }
        }
        return year;
    }

    public static int getLatestYear(Show show) {
        int year = 0;
        if (show != null) {
            List<Season> seasons = show.getSeasons();

            if (seasons.size() > 0) {
                year = seasons.get(seasons.size() - 1).getYear();
            }
        }
        return year;
    }

    /**
     * Equal years give one year, even when both are 0, and two positive years give "start-end"
     * such as "2001-2004". Otherwise the single positive year is used, and null comes back when
     * neither year is positive and they differ.
     */
    public static String getYearRange(int startYear, int endYear) {
        String yearString = null;
        if (startYear == endYear) {
            yearString = String.valueOf(startYear);
        } else if (startYear > 0 && endYear > 0) {
            yearString = startYear + "-" + endYear;
        } else if (startYear > 0) {
            yearString = String.valueOf(startYear);
        } else if (endYear > 0) {
            yearString = String.valueOf(endYear);
        }
        return yearString;
    }

    /**
     * Zero or negative counts give null; 1 gives "1 disc" and 3 gives "3 discs".
     */
    public static String getDiscsDisplayString(int discCount) {
        String discsText = null;
        if (discCount < 1) {
            return discsText;
        }
        else if (discCount > 1) {
            discsText = discCount + " discs";
        }
        else {
            discsText = discCount + " disc";
        }

        return discsText;
    }

    /**
     * defaultSeasonNumber is zero-based and is shown plus one. A numeric override of 0 or less
     * falls back to it, so override "0" with default 2 gives "Season 3"; a positive or non-numeric
     * override is shown exactly as written.
     */
    public static String getSeasonDisplayText(Season s, int defaultSeasonNumber) {
        String numStr = s.getDisplayOverride();
        if (numStr != null) {
            try {
                Integer num = Integer.parseInt(numStr);
                if (num <= 0) {
                    numStr = String.valueOf((defaultSeasonNumber + 1));
                }
            } catch (NumberFormatException e) {
                // a non-numeric override is shown as it is
            }
        }
        else {
            numStr = String.valueOf((defaultSeasonNumber + 1));
        }

        return "Season " + numStr;
    }

    /**
     * Returns the first season holding a disc whose id equals discId. It returns null when discId
     * or show is null or no disc matches, and it skips null season and disc lists.
     */
    public static Season getSeasonFromShowByDiscId(Show show, Integer discId) {
        Season seasonWithDisc = null;
        if (discId != null && show != null) {
            List<Season> seasons = show.getSeasons();
            if (seasons != null) {
                for (Season season : seasons) {
                    List<Disc> discs = season.getDiscs();
                    if (discs != null) {
                        for (Disc d : discs) {
                            if (d.getId() == discId.intValue()) {
                                return season;
                            }
                        }
                    }
                }
            }
        }
        return seasonWithDisc;
    }
}
