/*
 * A FrameLayout button bound to a GenreOrMoodWrapper: it shows the wrapper's name and, on click,
 * opens either the alt-genre screen or the genre screen with the wrapper's id and name. It also
 * holds a measured width and an added-to-container flag that the code placing these buttons sets
 * and reads; this class only stores them. setGenreOrMood must be called before getName, which
 * otherwise throws on the null wrapper.
 */
package com.elmenix.kryten.global.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.util.Kryten;

public class GenreButton extends FrameLayout {
    private static final String TAG = "GenreButton";
    private GenreOrMoodWrapper genreOrMood;
    /**
     * A value supplied by callers through setMeasuredButtonWidth; it is separate from
     * View.getMeasuredWidth and is zero until set.
     */
    private int measuredWidth;
    private boolean isAddedToDisplayContainer;

    public GenreButton(Context context) {
        super(context);
    }

    public GenreButton(final Context context, AttributeSet attrs) { super(context, attrs); }

    public GenreButton(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call replaces the click listener set by an earlier call. The child with id
     * genre_or_mood_textview must already be inflated, or the text line at the end throws.
     */
    public void setGenreOrMood(final GenreOrMoodWrapper genreOrMood) {
        this.genreOrMood = genreOrMood;

        setClickable(true);
        setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                Log.d(TAG, "Tapped a genre or mood! id=" + genreOrMood.getId() + "; name=" + genreOrMood.getName());

                // Alt genres and plain genres open different screens
                if(genreOrMood.isAltGenre()) {
                    Kryten.redirectToAltGenreActivity(v.getContext(), genreOrMood.getId(), genreOrMood.getName());
                }
                else {
                    Kryten.redirectToGenreActivity(v.getContext(), genreOrMood.getId(), genreOrMood.getName());
                }
            }
        });

        ((TextView) findViewById(R.id.genre_or_mood_textview)).setText(getName());
    }

    public String getName() {
        return genreOrMood.getName();
    }

    public int getMeasuredButtonWidth() {
        return measuredWidth;
    }

    public void setMeasuredButtonWidth(int measuredWidth) {
        this.measuredWidth = measuredWidth;
    }

    public boolean isAddedToDisplayContainer() {
        return isAddedToDisplayContainer;
    }

    public void setAddedToDisplayContainer(boolean isAddedToDisplayContainer) {
        this.isAddedToDisplayContainer = isAddedToDisplayContainer;
    }
}
