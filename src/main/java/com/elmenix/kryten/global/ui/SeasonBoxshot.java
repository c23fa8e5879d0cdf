package com.elmenix.kryten.global.ui;

import com.netflix.portal.model.movie.Season;
import com.netflix.portal.model.movie.Show;

import java.io.Serializable;

/**
 * Pairs a Show with one of its Seasons as a Serializable value and builds the season's display
 * label. getSeasonId and getShowId read from the season, so a null season makes them throw.
 */
public class SeasonBoxshot implements Serializable {
    private Season season;
    private Show show;

    public SeasonBoxshot(Show show, Season season) {
        this.show = show;
        this.season = season;
    }

    public Show getShow() {
        return show;
    }

    public Season getSeason() {
        return season;
    }

    public int getSeasonId() { return season.getId(); }

    /**
     * Uses the season's display override as it is when one is present; otherwise it turns the
     * zero-based index into a 1-based number, so index 0 gives "Season 1".
     */
    public String getSeasonText(int index) {
        String seasonOrdinal = this.season.getDisplayOverride();
        String seasonIndex = (seasonOrdinal != null) ? seasonOrdinal : String.valueOf(index + 1);
        return "Season " + seasonIndex;
    }

    public Integer getShowId() {
        return season.getShowId();
    }
}
