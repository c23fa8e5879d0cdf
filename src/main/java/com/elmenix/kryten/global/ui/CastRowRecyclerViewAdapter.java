/*
 * Feeds a row of people for a title: directors first, then cast members who are not also
 * directors. Each person is bound to a CastViewHolder with a flag saying whether that person is a
 * director.
 */
package com.elmenix.kryten.global.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.elmenix.kryten.R;
import com.netflix.portal.model.movie.MovieBase;

import java.util.ArrayList;
import java.util.List;

public class CastRowRecyclerViewAdapter extends RowRecyclerViewAdapter<CastViewHolder> {

    protected static String TAG = "CastRowRecyclerViewAdapter";
    /**
     * Stays an empty list when no directors are given, so isDirector then returns false for
     * everyone; when directors are given, the caller's list itself is kept.
     */
    private List<MovieBase> directors = new ArrayList<>();
    private List<MovieBase> cast = new ArrayList<>();

    public CastRowRecyclerViewAdapter(List<MovieBase> cast, List<MovieBase> directors) {

        // Add directors to both lists.
        if (directors != null) {
            this.directors = directors;
            // this.cast is the displayed list, so directors take the first positions.
            this.cast.addAll(directors);
        }

        // If cast != null and not already included in directors, add it.
        if (cast != null) {
            // If there are directors, only add cast members that aren't directors.
            if ((directors != null && directors.size() > 0)) {
                for(MovieBase castMember: cast) {
                    boolean isListedDirector = false;
                    for (MovieBase director: directors) {
                        // Matching is by id, so a cast entry for a director is dropped even when
                        // it is a different object. Directors [D, id 7] and cast [C, id 3; D', id
                        // 7] give [D, C].
                        if (castMember.getId() == director.getId()) {
                            isListedDirector = true;
                            break;
                        }
                    }
                    // contains also drops a cast member already added earlier in this loop, as far
                    // as MovieBase equality recognises repeats.
                    if (!isListedDirector && !this.cast.contains(castMember)) {
                        this.cast.add(castMember);
                    }
                }
                // If there are *no* directors just add all.
            } else {
                // Without directors no filtering happens, so any repeats in cast stay in the row.
                this.cast.addAll(cast);
            }
        }
    }

    @Override
    public CastViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.cast_recycler_view_row_item, parent, false);

        calculateBoxshotDimensions(parent, 120, 3.25f, true);

        return new CastViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CastViewHolder holder, int position) {
        MovieBase castMember = cast.get(position);
        // Binding here leaves the item's layout params alone; sizing is requested only once per
        // holder, in onCreateViewHolder.
        holder.bindCastMember(castMember, isDirector(castMember));
    }

    @Override
    public int getItemCount() {
        return cast.size();
    }

    private boolean isDirector(MovieBase castMember) {
        return directors.contains(castMember);
    }
}
