/*
 * Base for adapters that need one shared tile size: subclasses call calculateBoxshotDimensions
 * before using the package-private spacing, boxshotWidth and boxshotHeight. The first call fixes
 * all three for the adapter's lifetime. The width comes from the display width, not from the
 * parent view's, and is capped by a maximum given in dp.
 */
package com.elmenix.kryten.global.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.util.Images;

public abstract class RowRecyclerViewAdapter<B extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<B> {
    protected static String TAG = "RowRecyclerAdapter";

    int spacing;
    int boxshotWidth;
    int boxshotHeight;

    /**
     * Once this is true, later calls return at once, so a change in display size or different
     * arguments has no effect.
     */
    private boolean hasDeterminedItemDimensions = false;

    void calculateBoxshotDimensions(ViewGroup parent, int itemWidthMaxDp, float itemsPerPage) {
        calculateBoxshotDimensions(parent, itemWidthMaxDp, itemsPerPage, false);
    }

    void calculateBoxshotDimensions(ViewGroup parent, int itemWidthMaxDp, float itemsPerPage, boolean isSquare) {
        if(!hasDeterminedItemDimensions) {
            spacing = parent.getResources().getDimensionPixelSize(R.dimen.row_boxshot_spacing);

            Display display = ((WindowManager)parent.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            Point displaySize = new Point();
            display.getSize(displaySize);

            // getSize reports the size available to the app, which can exclude system bars, while
            // the density used for the dp cap comes from the real metrics.
            int parentViewWidth = displaySize.x;
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);

            // Get total spacing for the whole width of the display
            int totalSpacingPx = (int) ((itemsPerPage - 1) * spacing);
            // Example: a 1080 px display, 3.5 items per page and 16 px spacing give a total
            // spacing of (int)(2.5 × 16) = 40, and (1080 − 40) / 3.5 ≈ 297.14. That rounds to 297,
            // which stays below a 200 dp cap at density 2.75 (550 px).
            double widthPerBoxshotIncludingSpacing = (double)(parentViewWidth - totalSpacingPx) / itemsPerPage;
            boxshotWidth = (int) Math.min(itemWidthMaxDp * metrics.density, Math.round(widthPerBoxshotIncludingSpacing));

            // Items are either square...
            if(isSquare) {
                boxshotHeight = boxshotWidth;
            }
            // ...or are boxart proportioned
            else {
                boxshotHeight = (int) Math.round(boxshotWidth * Images.BOXART_HEIGHT_ASPECT_RATIO);
            }

            Log.d(TAG, "Pixel density=" + metrics.density + "; parent view width=" + parentViewWidth + "; total spacing=" + totalSpacingPx + "; boxshotWidth=" + boxshotWidth + " (real=" + widthPerBoxshotIncludingSpacing + ")" + "; boxshotHeight=" + boxshotHeight);

            hasDeterminedItemDimensions = true;
        }
    }
}
