/*
 * Draws a season-wide queue button whose text and icon follow the season's rent state, using
 * plural wording when the season has more than one disc. It keeps its own enabled flag, separate
 * from the View's enabled state, which the disc picker checks and sets around queue requests.
 * configure(Season) must run after the children are inflated; each refresh re-reads the stored
 * season and makes the button visible.
 */
package com.elmenix.kryten.global.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.util.TitleActionButtons;
import com.netflix.portal.model.movie.Movie;
import com.netflix.portal.model.movie.Season;

public class DiscPickerAllButton extends FrameLayout {
    private static final String TAG = "DiscPickerAllButton";
    private Season season;
    private TextView buttonTextView;
    private ImageView icon;

    /**
     * Starts true, and only disable and enable change it; taps still reach listeners either way.
     */
    private boolean isEnabled = true;

    public DiscPickerAllButton(Context context) {
        super(context);
    }

    public DiscPickerAllButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscPickerAllButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setSeason(Season season) {
        this.season = season;
    }

    public void configure() {
        this.buttonTextView = findViewById(R.id.all_discs_textview);
        this.icon = findViewById(R.id.all_discs_icon);
    }

    /**
     * The season is stored and the child views are found before refresh, because updateTextAndIcon
     * needs both.
     */
    public void configure(Season season) {
        setSeason(season);
        configure();
        refresh();
    }

    public void refresh(Season season) {
        setSeason(season);
        refresh();
    }

    /**
     * Makes the button visible even when updateTextAndIcon changed nothing.
     */
    public void refresh() {
        updateTextAndIcon();
        show();
    }

    public void disable() {
        this.isEnabled = false;
    }

    public void enable() {
        this.isEnabled = true;
    }

    public boolean isEnabledForAction() {
        return this.isEnabled;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Nothing changes when the season, its rent state or either child view is missing. For
     * example, 3 discs give plural text and 1 disc gives singular text. RENT and SAVE use the add
     * icon, AT_HOME, IN_QUEUE and SAVED use the in-queue icon, and UNAVAILABLE uses its own icon;
     * any other state leaves the text and icon as they were.
     */
    protected void updateTextAndIcon() {
        if (season != null) {
            Movie.RentState rentState = season.getRentState();
            int numberOfDiscs = season.getNumOfDiscs();
            boolean userPluralText = (numberOfDiscs > 1) ? true : false;

            if ((rentState != null) && buttonTextView != null && icon != null) {

                switch (rentState) {
                    case RENT:
                        buttonTextView.setText(TitleActionButtons.ActionString.get(TitleActionButtons.ActionKey.ADD_TEXT, userPluralText));
                        setIcon(R.drawable.title_action_button_add_24dp);
                        break;
                    case AT_HOME:
                        buttonTextView.setText(TitleActionButtons.ActionString.get(TitleActionButtons.ActionKey.AT_HOME_TEXT, userPluralText));
                        setIcon(R.drawable.title_action_button_inqueue_24dp);
                        break;
                    case IN_QUEUE:
                        buttonTextView.setText(TitleActionButtons.ActionString.get(TitleActionButtons.ActionKey.IN_QUEUE_TEXT, userPluralText));
                        setIcon(R.drawable.title_action_button_inqueue_24dp);
                        break;
                    case SAVE:
                        buttonTextView.setText(TitleActionButtons.ActionString.get(TitleActionButtons.ActionKey.SAVE_TEXT, userPluralText));
                        setIcon(R.drawable.title_action_button_add_24dp);
                        break;
                    case SAVED:
                        buttonTextView.setText(TitleActionButtons.ActionString.get(TitleActionButtons.ActionKey.SAVED_TEXT, userPluralText));
                        setIcon(R.drawable.title_action_button_inqueue_24dp);
                        break;
                    case UNAVAILABLE:
                        buttonTextView.setText(TitleActionButtons.ActionString.get(TitleActionButtons.ActionKey.UNAVAILABLE_TEXT, userPluralText));
                        setIcon(R.drawable.title_action_button_unavailable_24dp);
                        break;
                }
            }
        }
    }

    /**
     * Assumes the icon view has already been found; updateTextAndIcon checks this before calling.
     */
    protected void setIcon(int id) {
        this.icon.setImageDrawable(ContextCompat.getDrawable(getContext(), id));
    }
}
