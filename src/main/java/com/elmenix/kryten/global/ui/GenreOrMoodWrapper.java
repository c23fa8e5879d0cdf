package com.elmenix.kryten.global.ui;

import com.netflix.portal.model.movie.AltGenre;
import com.netflix.portal.model.movie.MovieBase;

/**
 * Gives alt genres and plain MovieBase genres a single shape of id, name and a flag that records
 * which constructor built the wrapper; GenreButton uses that flag to choose the screen it opens.
 * The values are fixed at construction.
 */
public class GenreOrMoodWrapper {
    private int id;
    private String name;
    private boolean isAltGenre;

    public GenreOrMoodWrapper(AltGenre altGenre) {
        id = altGenre.getAltGenreId();
        name = altGenre.getName();
        isAltGenre = true;
    }

    public GenreOrMoodWrapper(MovieBase movieBase) {
        id = movieBase.getId();
        name = movieBase.getName();
        isAltGenre = false;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isAltGenre() {
        return isAltGenre;
    }
}
