/*
 * Binds one row of the trending search list. Position 0 is a grey "TRENDING NOW" header; every
 * other position shows its term. Taps report the current position to an
 * AdapterView.OnItemClickListener.
 */
package com.elmenix.kryten.search;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.ui.OnOneClickListener;

public class TrendingResultHolder extends RecyclerView.ViewHolder {
    private TextView mTrendingText;
    private int mPosition;
    private Context context;
    private ColorStateList mDefaultTextColors;

    public TrendingResultHolder(View view, Context context) {
        super(view);
        // The layout's own colours are captured once, before any bind recolours the text, so later
        // binds can restore them on recycled rows.
        mDefaultTextColors = ((TextView) view.findViewById(R.id.search_result_trending_term)).getTextColors();

        this.context = context;
    }

    public void bind(String trendingTerm, int index, AdapterView.OnItemClickListener listener) {
        mPosition = index;
        mTrendingText = itemView.findViewById(R.id.search_result_trending_term);
        // The header ignores trendingTerm, and it stays clickable with position 0.
        if (index == 0) {
            mTrendingText.setText("TRENDING NOW");
            mTrendingText.setTextColor(Color.parseColor("#929292"));
        } else {
            mTrendingText.setText(trendingTerm);
            mTrendingText.setTextColor(mDefaultTextColors);
        }

        mTrendingText.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // mPosition is read at tap time, so the value comes from the latest bind; the
                // parent is null and the id is 0.
                listener.onItemClick(null, mTrendingText, mPosition, 0);
            }
        });
    }

}
