/*
 * Hosts a horizontal strip of season tiles and a disc picker for the chosen season, and keeps the
 * two in step. configure must run after the child views exist, because it looks them up, builds
 * the adapter and then applies the season requested by the launching Intent. A selection comes
 * either from a tile tap or from preselectSeason and goes to showSeasonDetails. That method stores
 * the season in selectedSeason, configures the disc picker and builds its heading. refresh swaps
 * in new show data and looks the stored season up again by id so the disc picker gets the new
 * data.
 */
package com.elmenix.kryten.global.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.util.ShowsAndSeasons;
import com.netflix.portal.model.movie.Disc;
import com.netflix.portal.model.movie.Movie;
import com.netflix.portal.model.movie.Season;
import com.netflix.portal.model.movie.Show;

import java.util.List;

public class SeasonPicker extends LinearLayout {
    public static final String INTENT_DISC_ID = "discId";
    public static final String INTENT_SEASON_ID = "seasonId";

    private static final String TAG = "SeasonPicker";

    private Show show;
    private List<Season> seasons;
    private AppCompatActivity activity;
    private SeasonPickerBoxartRecyclerViewAdapter seasonPickerBoxartRecyclerViewAdapter;
    private RecyclerView seasonBoxartRecyclerView;
    private DiscPicker discPicker;
    private Season selectedSeason;

    public SeasonPicker(Context context) {
        super(context);
    }

    public SeasonPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeasonPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void configure(AppCompatActivity activity, Show show) {
        this.activity = activity;
        this.show = show;
        this.seasons = show.getSeasons();

        // Both lookups must come before the adapter is built: the adapter's constructor calls
        // showSeasonBoxartPicker, which does nothing while seasonBoxartRecyclerView is still null.
        seasonBoxartRecyclerView = findViewById(R.id.season_boxart_picker);
        discPicker = findViewById(R.id.season_disc_picker);

        ((SimpleItemAnimator)seasonBoxartRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        seasonBoxartRecyclerView.setLayoutManager(layoutManager);

        seasonPickerBoxartRecyclerViewAdapter = new SeasonPickerBoxartRecyclerViewAdapter(show, this);
        seasonBoxartRecyclerView.setAdapter(seasonPickerBoxartRecyclerViewAdapter);
        // Needs activity, the adapter and the recycler view assigned above; it reads the Intent
        // and selects a tile before the picker is made visible.
        preselectSeason();

        show();
    }

    public void refresh(Show show) {
        this.show = show;
        this.seasons = show != null ? show.getSeasons() : null;
        if (seasonPickerBoxartRecyclerViewAdapter != null) {
            seasonPickerBoxartRecyclerViewAdapter.refresh(show);
        }

        if (discPicker != null && show != null && selectedSeason != null) {
            // Re-resolve the selected season against the refreshed show
            selectedSeason = show.getSeason(selectedSeason.getId());
            discPicker.refresh(selectedSeason);
        }
    }

    public void preselectSeason() {
        Intent intent = activity.getIntent();

        if (seasonPickerBoxartRecyclerViewAdapter != null && seasonBoxartRecyclerView != null) {
            Integer seasonId = null;

            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // Bundle.getInt returns 0 for a missing key, so seasonId is non-null whenever
                    // extras exist; the adapter's setSelectedSeason then ignores a 0.
                    seasonId = bundle.getInt(INTENT_SEASON_ID);
                    int discId = bundle.getInt(INTENT_DISC_ID);
                    // A disc id takes precedence over the season id: with seasonId=7 and discId=42
                    // belonging to season 9, season 9 is selected. An unknown disc leaves the
                    // season id as given.
                    if (discId > 0) {
                        Disc disc = show.getDisc(discId);
                        if (disc != null) {
                            seasonId = disc.getSeasonId();
                        }
                    }
                }
            }

            if (seasonId != null) {
                seasonPickerBoxartRecyclerViewAdapter.setSelectedSeason(seasonId);
                seasonBoxartRecyclerView.scrollToPosition(seasonPickerBoxartRecyclerViewAdapter.selectedIndex);
            }

            // With no usable id, selectedIndex keeps its default of 0, so the first season is
            // selected and its details are shown.
            selectedSeason = seasonPickerBoxartRecyclerViewAdapter.getSelectedSeason();
            if (selectedSeason != null) {
                showSeasonDetails(selectedSeason);
            }
        }
    }

    public Integer getSeasonIndex(Season season) {
        // indexOf gives -1 for a season not in the list; null is returned only when no season list
        // is held.
        return (seasons != null ? seasons.indexOf(season) : null);
    }

    public Season getSelectedSeason() {
        return selectedSeason;
    }

    public void showSeasonBoxartPicker() {
        if (seasonBoxartRecyclerView != null) {
            seasonBoxartRecyclerView.setVisibility(VISIBLE);
        }
    }

    public void showSeasonDetails(Season season) {
        if (season != null && discPicker != null && show != null) {
            Log.d(TAG, "Would show season details for season id: " + season.getId() + " / show: " + show.getName());
            selectedSeason = season;

            discPicker.configure(season, this);

            Integer seasonIndex = getSeasonIndex(season);
            if (seasonIndex != null) {
                boolean showRentState = false;
                // The heading is the display text, then " (year)" when the year is positive, then
                // " - " and the disc count text when there are discs; a 2004 season with 3 discs
                // gives text + " (2004) - " + the discs string.
                String heading = ShowsAndSeasons.getSeasonDisplayText(season, seasonIndex);
                if (season.getYear() > 0) {
                    heading += " (" + season.getYear() + ")";
                }

                int numOfDiscs = season.getNumOfDiscs();
                if (numOfDiscs > 0) {
                    heading += " - " + ShowsAndSeasons.getDiscsDisplayString(numOfDiscs);
                }

                Movie.RentState rentState = season.getRentState();
                if (rentState != null) {
                    // The rent state is shown for multi-disc seasons, or for a single-disc season
                    // whose state is SAVE or SAVED; when the state is null it stays hidden.
                    showRentState = numOfDiscs > 1 || rentState == Movie.RentState.SAVE || rentState == Movie.RentState.SAVED;
                }

                discPicker.drawHeadingView(heading, showRentState);
            }
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public AppCompatActivity getActivity() {
        return activity;
    }
}
