/*
 * Renders one season tile in a horizontal season strip and turns a tap into a selection change.
 * bindBoxshot stores the tile's data and its adapter, and the click handler reads both, so a tap
 * only works once the holder has been bound. The selected look comes from the adapter's shared
 * selectedIndex. The click handler rewrites that index and asks the adapter to rebind the old and
 * new positions, and onBindViewHolder then calls setSelected or setDeselected for each.
 */
package com.elmenix.kryten.global.ui;

import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.util.Images;

public class SeasonBoxshotViewHolder extends RecyclerView.ViewHolder {
    protected static String TAG = "SeasonBoxshotViewHolder";

    private ImageView boxshotImageView;
    private TextView seasonLabel;
    private View indicatorView;
    private SeasonBoxshot boxshot;
    private SeasonPickerBoxartRecyclerViewAdapter recyclerViewAdapter;

    SeasonBoxshotViewHolder(View itemView, final SeasonPicker seasonPicker) {
        super(itemView);

        boxshotImageView = itemView.findViewById(R.id.boxshot_image_view);
        seasonLabel = itemView.findViewById(R.id.boxshot_season_label);
        indicatorView = itemView.findViewById(R.id.season_indicator);

        itemView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                Log.d(SeasonBoxshotViewHolder.TAG, "Tapped a season! seasonId=" + boxshot.getSeasonId());
                // NO_POSITION means the holder has no current adapter position, for example while
                // it is being removed, so the tap is ignored.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The previously selected position is rebound before selectedIndex changes, so
                    // that tile redraws through setDeselected; moving from 0 to 2 rebinds 0, then
                    // 2.
                    recyclerViewAdapter.notifyItemChanged(recyclerViewAdapter.selectedIndex);

                    int index = getAdapterPosition();
                    recyclerViewAdapter.selectedIndex = index;
                    recyclerViewAdapter.notifyItemChanged(recyclerViewAdapter.selectedIndex);

                    RecyclerView rv = recyclerViewAdapter.getRecyclerView();
                    if (rv != null) {
                        rv.scrollToPosition(index);
                    }

                    // Hands the tapped season to the picker, which also records it as its selected
                    // season and reconfigures the disc picker.
                    if (seasonPicker != null) {
                        seasonPicker.showSeasonDetails(boxshot.getSeason());
                    }
                }
            }
        });
    }

    public void bindBoxshot(SeasonBoxshot seasonBoxshot, SeasonPickerBoxartRecyclerViewAdapter recyclerViewAdapter, int index) {
        boxshot = seasonBoxshot;
        this.recyclerViewAdapter = recyclerViewAdapter;

        Images.loadBoxshotThumbnailImage(
                boxshotImageView.getContext(), seasonBoxshot.getShow(), seasonBoxshot.getSeason(), Images.largestBoxartForThumbnail,
                boxshotImageView, true);
        seasonLabel.setText(seasonBoxshot.getSeasonText(index));
    }

    public void setSelected() {
        // Label styling depends on the indicator view: in a layout without it, neither the label
        // colour nor its weight changes.
        if (indicatorView != null) {
            indicatorView.setVisibility(View.VISIBLE);
            seasonLabel.setTextColor(ContextCompat.getColor(seasonLabel.getContext(), R.color.white));
            seasonLabel.setTypeface(null, Typeface.BOLD);
        }
    }

    public void setDeselected() {
        if (indicatorView != null) {
            indicatorView.setVisibility(View.INVISIBLE);
            seasonLabel.setTextColor(ContextCompat.getColor(seasonLabel.getContext(), R.color.text_dark_gray));
            seasonLabel.setTypeface(null, Typeface.NORMAL);
        }
    }
}
