/*
 * Shows Boxshot items in a grid, sizing each cell so that numberOfColumns boxshots plus the gaps
 * between them fill the RecyclerView's width. The first onCreateViewHolder computes boxshotWidth
 * and boxshotHeight from the parent's measured width. Each bind then copies those sizes into the
 * item's GridLayoutManager.LayoutParams and sets a top margin.
 */
package com.elmenix.kryten.global.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.util.Images;

import java.util.ArrayList;

public class BoxshotGridRecyclerViewAdapter extends RecyclerView.Adapter<BoxshotViewHolder> {

    protected static String TAG = "BoxshotGridRecyclerAdap";

    protected ArrayList<Boxshot> boxshots;
    protected int numberOfColumns;

    protected int boxshotWidth;
    protected int boxshotHeight;

    /**
     * Sizes are computed once, when the first holder is created, from the parent's measured width
     * at that moment; later holders and binds reuse them.
     */
    private boolean hasDeterminedItemDimensions = false;

    public BoxshotGridRecyclerViewAdapter(ArrayList<Boxshot> boxshots, int numberOfColumns) {
        this.boxshots = boxshots;
        this.numberOfColumns = numberOfColumns;
    }

    @Override
    public BoxshotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.boxshot_recycler_view_grid_item, parent, false);

        if (!hasDeterminedItemDimensions) {
            Resources resources = parent.getResources();
            int totalSpacingBetweenBoxshots = resources.getDimensionPixelSize(R.dimen.grid_boxshot_spacing);
            int parentViewWidth = parent.getMeasuredWidth();
            // The spacing resource counts once per gap, and there is one gap fewer than columns.
            // For example, 3 columns, 16 px spacing and a 1080 px parent give 32 px of spacing,
            // and (1080 - 32) / 3 = 349.33, which rounds to 349.
            int totalSpacing = (this.numberOfColumns - 1) * totalSpacingBetweenBoxshots;
            double boxshotWidthDouble = ((double) parentViewWidth - totalSpacing) / this.numberOfColumns;
            this.boxshotWidth = (int) Math.round(boxshotWidthDouble);
            // Height follows from the rounded width through the box-art aspect ratio in Images.
            this.boxshotHeight = (int) Math.round(Images.BOXART_HEIGHT_ASPECT_RATIO * this.boxshotWidth);
            Log.d(TAG, "Parent view width=" + parentViewWidth
                    + "; total spacing=" + totalSpacing + "; boxshotWidth=" + this.boxshotWidth + " (real=" + boxshotWidthDouble + ")"
                    + "; boxshotHeight=" + this.boxshotHeight);
            hasDeterminedItemDimensions = true;
        }

        return new BoxshotViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BoxshotViewHolder holder, int position) {
        holder.bindBoxshot(boxshots.get(position));
        // Sizing runs on every bind because a recycled view's params must be reset whatever it
        // held before.
        setBoxshotLayout(holder, position);
    }

    @Override
    public int getItemCount() {
        return boxshots.size();
    }

    private void setBoxshotLayout(BoxshotViewHolder boxshotViewHolder, int position) {
        GridLayoutManager.LayoutParams layoutParams = getLayoutParams(boxshotViewHolder);
        setBoxshotWidthAndHeight(boxshotViewHolder, layoutParams);

        // setMargins takes pixels, so the top gap is 20 px regardless of screen density.
        layoutParams.setMargins(0, 20, 0, 0);
    }

    private void setBoxshotWidthAndHeight(BoxshotViewHolder boxshotViewHolder, GridLayoutManager.LayoutParams layoutParams) {
        layoutParams.height = this.boxshotHeight;
        layoutParams.width =  this.boxshotWidth;
    }

    private GridLayoutManager.LayoutParams getLayoutParams(BoxshotViewHolder boxshotViewHolder) {
        // This cast requires the RecyclerView to use a GridLayoutManager; params from any other
        // layout manager make it throw ClassCastException.
        return (GridLayoutManager.LayoutParams) boxshotViewHolder.itemView.getLayoutParams();
    }
}
