/*
 * Turns a show's seasons into tiles for the season strip and owns the selection position.
 * setBoxshots makes one SeasonBoxshot per season, in the same order, so list positions match
 * show.getSeasons() indices, which setSelectedSeason and getSelectedSeason rely on. selectedIndex
 * is public and SeasonBoxshotViewHolder also writes it on a tap; onBindViewHolder reads it to
 * style each tile.
 */
package com.elmenix.kryten.global.ui;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmenix.kryten.R;
import com.netflix.portal.model.movie.Season;
import com.netflix.portal.model.movie.Show;

import java.util.ArrayList;
import java.util.List;

public class SeasonPickerBoxartRecyclerViewAdapter extends RowRecyclerViewAdapter<SeasonBoxshotViewHolder> {
    protected static String TAG = "SeasonPickerBoxartRecyc";

    /**
     * Index into both boxshots and the show's season list; it defaults to the first season and
     * refresh does not reset it.
     */
    public int selectedIndex = 0;

    private ArrayList<SeasonBoxshot> boxshots;
    private Show show;
    private SeasonPicker seasonPicker;
    private RecyclerView recyclerView = null;

    public SeasonPickerBoxartRecyclerViewAdapter(Show show, SeasonPicker seasonPicker) {
        super();

        this.show = show;
        this.seasonPicker = seasonPicker;
        setBoxshots(show);
    }

    public void refresh(Show show) {
        this.show = show;
        setBoxshots(show);
        notifyDataSetChanged();
    }

    /**
     * The show must have a non-null season list. The new list replaces the old one whole; the
     * strip is shown only when there are two or more seasons and is never hidden here.
     */
    public void setBoxshots(Show show) {
        ArrayList<SeasonBoxshot> boxshotsCopy = new ArrayList<>();
        List<Season> seasons = show.getSeasons();
        for (Season season: seasons) {
            boxshotsCopy.add(new SeasonBoxshot(show, season));
        }
        this.boxshots = boxshotsCopy;

        if (seasons.size() > 1) {
            seasonPicker.showSeasonBoxartPicker();
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so view holders can scroll the strip to a tapped tile through getRecyclerView.
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public SeasonBoxshotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.season_picker_boxshot_recycler_view_item, parent, false);

        // Called with the parent on every holder creation, before the binds that apply
        // boxshotWidth and boxshotHeight.
        this.calculateBoxshotDimensions(parent, 120, 3.25f);

        return new SeasonBoxshotViewHolder(itemView, this.seasonPicker);
    }

    @Override
    public void onBindViewHolder(@NonNull SeasonBoxshotViewHolder holder, int position) {
        SeasonBoxshot boxshot = this.boxshots.get(position);

        // Selection styling is applied on every bind, so a recycled holder never keeps the look of
        // its previous position.
        if (position == selectedIndex) {
            holder.setSelected();
        } else {
            holder.setDeselected();
        }

        holder.bindBoxshot(boxshot, this, position);

        setBoxshotLayout(holder);
    }

    @Override
    public int getItemCount() {
        return this.boxshots.size();
    }

    public void setSelectedSeason(Integer seasonId) {
        List<Season> seasons = this.show.getSeasons();

        // A 0 id means no season was requested and leaves selectedIndex unchanged, as does an id
        // that matches no season; if ids repeat, the last match wins.
        if (seasonId.intValue() != 0 && seasons != null && seasons.size() > 0) {
            for (Season season : seasons) {
                if (season.getId() == seasonId.intValue()) {
                    selectedIndex = seasons.indexOf(season);
                }
            }
        }
    }

    public Season getSelectedSeason() {
        List<Season> seasons = this.show.getSeasons();
        if (seasons != null && seasons.size() > 0) {
            // A selectedIndex past the end, such as 4 after a refresh to a three-season show, is
            // logged and yields null.
            try {
                return seasons.get(selectedIndex);
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "Unable to find season at selected index: " + selectedIndex);
            }
        }

        return null;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    private void setBoxshotLayout(SeasonBoxshotViewHolder holder) {
        RecyclerView.LayoutParams layoutParams = getLayoutParams(holder);
        setBoxshotWidthAndHeight(holder, layoutParams);
        // Each tile gets a right margin of spacing / 2 - 2; the item gets only a width, while the
        // image gets both width and height.
        layoutParams.setMargins(0, 0, spacing / 2 - 2, 0);
    }

    private void setBoxshotWidthAndHeight(SeasonBoxshotViewHolder holder, RecyclerView.LayoutParams layoutParams) {
        ImageView boxshotView = holder.itemView.findViewById(R.id.boxshot_image_view);
        if (boxshotView != null) {
            boxshotView.getLayoutParams().width = boxshotWidth;
            boxshotView.getLayoutParams().height = boxshotHeight;
        }

        layoutParams.width = boxshotWidth;
    }

    private RecyclerView.LayoutParams getLayoutParams(SeasonBoxshotViewHolder holder) {
        return ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams());
    }
}
