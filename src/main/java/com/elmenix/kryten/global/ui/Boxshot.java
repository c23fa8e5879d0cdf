/*
 * Serializable holder for one MovieBase shown as a boxshot, also giving the movie's numeric id as
 * a string.
 */
package com.elmenix.kryten.global.ui;

import com.netflix.portal.model.movie.MovieBase;

import java.io.Serializable;

public class Boxshot implements Serializable {

    private MovieBase movie;

    public Boxshot(MovieBase movie) {
        this.movie = movie;
    }

    public MovieBase getMovie() {
        return movie;
    }

    public String getMovieId() {
        return String.valueOf(movie.getId());
    }
}
