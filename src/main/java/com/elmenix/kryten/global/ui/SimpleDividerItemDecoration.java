/*
 * A RecyclerView decoration that runs after the rows are drawn. For each attached child it paints
 * the line_divider drawable across the list's width minus its left and right padding, so every
 * visible row, the last included, gets a line below it.
 */
package com.elmenix.kryten.global.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elmenix.kryten.R;

/**
 * Draws a line under each row of a list.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public SimpleDividerItemDecoration(Context context) {
        divider = ContextCompat.getDrawable(context, R.drawable.line_divider);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The line starts below the child's bottom margin and is as tall as the drawable's
            // intrinsic height. For example, a child bottom of 200 with margin 8 and intrinsic
            // height 1 gives bounds from 208 to 209.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }
}
