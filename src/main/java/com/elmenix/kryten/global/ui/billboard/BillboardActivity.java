/*
 * Callbacks through which a host activity receives loaded billboard movies or a load failure.
 */
package com.elmenix.kryten.global.ui.billboard;

import com.netflix.portal.model.movie.Movie;

import java.util.List;

public interface BillboardActivity {

    void handleBillboardArtLoaded(List<Movie> moviesLoaded);

    void handleBillboardFailure();

}
