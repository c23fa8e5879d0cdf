/*
 * Lays out a grid of key-art tiles with a collection title under each one. onCreateViewHolder
 * records the context and works out a single tile width and height from the parent's measured
 * width, the column count and the grid spacing, storing them in shared fields. onBindViewHolder
 * then sizes the item, image and title views from those fields, measuring each title's wrapped
 * height with an off-screen TextView. getHeight and getPixel use the stored context, so they only
 * work after a view holder has been created.
 */
package com.elmenix.kryten.global.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.util.Images;
import com.elmenix.kryten.global.util.Kryten;

import java.util.ArrayList;

public class KeyartGridRecyclerViewAdapter extends RecyclerView.Adapter<KeyartWithTitleViewHolder> {
    protected static String TAG = "KeyartGridRecyclerViewAdap";

    private ArrayList<KeyartWithTitle> mKeyartWithTitles;
    protected int numberOfColumns;
    protected int boxshotWidth;
    protected int boxshotHeight;
    private Context context;

    public KeyartGridRecyclerViewAdapter(ArrayList<KeyartWithTitle> keyartIds, int numberOfColumns) {
        mKeyartWithTitles = keyartIds;
        this.numberOfColumns = numberOfColumns;
    }

    @Override
    public KeyartWithTitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View t = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.keyart_recycler_view_grid_item, parent, false);
        int gridBoxshotSpacing = parent.getResources().getDimensionPixelSize(R.dimen.grid_boxshot_spacing);

        // Example: a 1080 px parent with 3 columns and 12 px spacing gives (1080 − 2 × 12) / 3 =
        // 352 px per tile; the height is that width times the key-art aspect ratio, rounded. Both
        // values are recomputed each time a holder is created.
        boxshotWidth = (int) Math.round(((double) parent.getMeasuredWidth() - (numberOfColumns - 1) * gridBoxshotSpacing) / numberOfColumns);
        boxshotHeight = (int) Math.round(boxshotWidth * Images.KEYART_HEIGHT_ASPECT_RATIO);
        return new KeyartWithTitleViewHolder(t);
    }

    @Override
    public void onBindViewHolder(KeyartWithTitleViewHolder holder, int position) {
        KeyartWithTitle keyartWithTitle = mKeyartWithTitles.get(position);
        int measuredTextHeight = getHeight(keyartWithTitle.getTitle(), boxshotWidth);

        holder.itemView.getLayoutParams().width = boxshotWidth;
        // Item height is the image height plus the measured title height plus 24 dp converted to
        // pixels.
        holder.itemView.getLayoutParams().height = boxshotHeight + (measuredTextHeight) + getPixel(24);
        holder.keyartImageView.getLayoutParams().width = boxshotWidth;
        holder.keyartImageView.getLayoutParams().height = boxshotHeight;

        ViewGroup.LayoutParams layoutParams = holder.titleTextView.getLayoutParams();

        layoutParams.width = boxshotWidth;
        layoutParams.height = (int)(measuredTextHeight);
        holder.titleTextView.setLayoutParams(layoutParams);

        holder.bindKeyart(
                (KeyartWithTitle) keyartWithTitle, //boxshot
                (keyartWithTitle.getCollectionName()),
                (keyartWithTitle.getTitle()),
                keyartWithTitle.getListsCount());
        Log.d(TAG, "measuredTextHeight =" + measuredTextHeight + " title=" + keyartWithTitle.getTitle());
    }

    public int getPixel(int dip) {
       return (int) Kryten.convertDpToPixel(dip, context);
    }

    /**
     * Builds a throwaway TextView in bold sans-serif at 17 sp, measures it with the width capped
     * at the given value and the height unbounded, and returns the wrapped height in pixels. The
     * reserved space matches the real title view only if that view uses the same font, size and
     * padding.
     */
    public int getHeight(CharSequence title, int width) {
        final TextView textview = new TextView(context);
        textview.setText(title);
        textview.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        textview.setWidth(width);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textview.measure(widthMeasureSpec, heightMeasureSpec);
        return textview.getMeasuredHeight();
    }

    @Override
    public int getItemCount() {
        return mKeyartWithTitles.size();
    }

    // Each position gets its own view type
    @Override
    public int getItemViewType(int position) {
        // Because the type differs for every position, RecyclerView reuses a holder only for the
        // same position, so onCreateViewHolder, and with it the size calculation, runs at least
        // once per position.
        return position;
    }
}
