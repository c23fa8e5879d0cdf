/*
 * Opens the genre screen for one fixed genre id with the TV shows title, and checks its navigation
 * menu item.
 */
package com.elmenix.kryten;

import android.os.Bundle;

public class TvShowsActivity extends GenreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setManualGenreIdAndName(2197, R.string.menu_tv_shows_title);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Check tv shows menu item
        checkMenuItemById(R.id.nav_tv_shows);
    }
}
