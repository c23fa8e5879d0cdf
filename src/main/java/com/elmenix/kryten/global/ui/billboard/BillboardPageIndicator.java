/*
 * A horizontal row of dot images marks which billboard slide is showing. drawDots rebuilds the row
 * with one default dot per item, and setDotCurrent switches one dot to the current drawable and
 * resets the rest. The dots list is filled in the same order as the child views, so a dot's list
 * index is its slide index.
 */
package com.elmenix.kryten.global.ui.billboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.elmenix.kryten.R;

import java.util.ArrayList;
import java.util.List;

public class BillboardPageIndicator extends LinearLayout {

    /**
     * Holds the dots in the order drawDots added them; setDotCurrent walks this list, not the
     * child views.
     */
    List<ImageView> dots = new ArrayList<>();

    private final Context context;

    public BillboardPageIndicator(Context context) {
        super(context);
        this.context = context;
    }

    public BillboardPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BillboardPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void drawDots(int numberOfDots) {
        setOrientation(HORIZONTAL);
        // Clearing both the views and the list lets drawDots run more than once (setAdapter and
        // startTheShow each call it) without duplicating dots.
        removeAllViews();
        dots.clear();
        for (int cnt = 0; cnt < numberOfDots; cnt++) {
            ImageView dot = new ImageView(this.context);
            dots.add(dot);
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                    (int) context.getResources().getDimension(R.dimen.view_pager_dot_width),
                    (int) context.getResources().getDimension(R.dimen.view_pager_dot_height));

            layoutParams.setMarginEnd((int)
                    context.getResources().getDimension(R.dimen.view_pager_dot_end_margin));

            dot.setLayoutParams(layoutParams);

            Drawable drawable = ContextCompat.getDrawable(context,
                    R.drawable.page_indicator_dot_default);
            dot.setImageDrawable(drawable);

            addView(dot);
        }

        // Raises the row above its siblings in the parent so the dots are drawn over the billboard
        // art.
        this.bringToFront();
    }

    public void setDotCurrent(int dotPosition) {
        int position = 0;
        for (ImageView dot : dots) {
            // Post-increment compares the old position, so dot 0 is matched first. An index
            // outside the list leaves every dot at the default drawable.
            if (dotPosition == position++) {
                Drawable drawable = ContextCompat.getDrawable(context,
                        R.drawable.page_indicator_dot_current);
                dot.setImageDrawable(drawable);
            }
            else {
                Drawable drawable = ContextCompat.getDrawable(context,
                        R.drawable.page_indicator_dot_default);
                dot.setImageDrawable(drawable);
            }
        }
    }

}
