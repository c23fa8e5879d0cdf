/*
 * Shows movies as Boxshot items in a row, built from either a MovieList or a plain list of
 * MovieBase. Each new holder asks the base RowRecyclerViewAdapter to calculate boxshot dimensions.
 * Each bind copies the inherited boxshotWidth and boxshotHeight into the item's layout params and
 * sets side margins from the inherited spacing.
 */
package com.elmenix.kryten.global.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmenix.kryten.R;
import com.netflix.portal.model.movie.MovieBase;
import com.netflix.portal.model.movie.MovieList;

import java.util.ArrayList;
import java.util.List;

public class BoxshotRowRecyclerViewAdapter extends RowRecyclerViewAdapter<BoxshotViewHolder> {

    protected static String TAG = "BoxshotRowRecyclerAdapt";
    private ArrayList<Boxshot> boxshots;

    public BoxshotRowRecyclerViewAdapter(MovieList movieList) {
        boxshots = getBoxshotsForRow(movieList);
    }

    public BoxshotRowRecyclerViewAdapter(List<MovieBase> movieBases) {
        boxshots = getBoxshotsForRow(movieBases);
    }

    @Override
    public BoxshotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.boxshot_recycler_view_row_item, parent, false);

        calculateBoxshotDimensions(parent, 160, 2.75f);

        return new BoxshotViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BoxshotViewHolder holder, int position) {
        holder.bindBoxshot(boxshots.get(position));
        setBoxshotLayout(holder, position);

    }

    @Override
    public int getItemCount() {
        return boxshots.size();
    }

    private ArrayList<Boxshot> getBoxshotsForRow(MovieList movieList) {
        return getBoxshotsForRow(movieList.getMovies());
    }

    /**
     * Wraps each movie in a new Boxshot, keeping order. An empty list yields an empty row, while a
     * null list throws NullPointerException in the loop.
     */
    private ArrayList<Boxshot> getBoxshotsForRow(List<MovieBase> movieBases) {

        ArrayList<Boxshot> boxshots = new ArrayList<>();

        for(MovieBase movieBase: movieBases) {
            Boxshot boxshot = new Boxshot(movieBase);
            boxshots.add(boxshot);
        }

        return boxshots;
    }

    private void setBoxshotLayout(BoxshotViewHolder boxshotViewHolder, int position) {
        RecyclerView.LayoutParams layoutParams = getLayoutParams(boxshotViewHolder);
        setBoxshotWidthAndHeight(boxshotViewHolder, layoutParams);

        // Splits spacing between the two sides, shifted 2 px to the right. With a spacing of 16,
        // the margins are 10 on the left and 6 on the right, still 16 in total.
        layoutParams.setMargins(spacing / 2 + 2, 0, (spacing / 2) - 2, 0);
    }

    private void setBoxshotWidthAndHeight(BoxshotViewHolder boxshotViewHolder, RecyclerView.LayoutParams layoutParams) {
        layoutParams.height = this.boxshotHeight;
        layoutParams.width =  this.boxshotWidth;
    }

    private RecyclerView.LayoutParams getLayoutParams(BoxshotViewHolder boxshotViewHolder) {
        // Casting to RecyclerView.LayoutParams works with any layout manager, since RecyclerView
        // item params are always that type or a subclass.
        return (RecyclerView.LayoutParams) boxshotViewHolder.itemView.getLayoutParams();
    }
}
