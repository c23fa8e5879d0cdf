/*
 * A RelativeLayout-based button that shows the rental state of one Disc as a label and an icon,
 * with a progress spinner that can be laid over them. configure looks up the child views by id,
 * stores the disc and calls refresh, which maps the disc's rent state to text and a drawable and
 * then makes the button visible; a null disc hides it instead. Callers can later swap in a new
 * disc with refresh(Disc), flip a separate action-enabled flag, and toggle the spinner around work
 * they start. configure has to run after the layout's children exist, because the child lookups
 * happen only there.
 */
package com.elmenix.kryten.global.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.util.TitleActionButtons;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.netflix.portal.model.movie.Disc;
import com.netflix.portal.model.movie.Movie;

public class DiscPickerButton extends RelativeLayout {
    private static final String TAG = "DiscPickerButton";

    private ImageView icon;
    private TextView actionTextView;
    private CircularProgressView spinner;
    private Disc disc;
    /**
     * Kept apart from the View's own enabled state: disable and enable only change this flag, and
     * it is read only through isEnabledForAction, so clicks are not blocked by it.
     */
    private boolean isEnabled = true;

    public DiscPickerButton(Context context) {
        super(context);
    }

    public DiscPickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscPickerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Until this runs with a non-null disc, icon, actionTextView and spinner stay null, so
     * setText, setIcon and toggleSpinner do nothing. A null disc hides the button but leaves any
     * previously stored disc in place.
     */
    public void configure(Disc disc) {
        if(disc != null) {
            this.disc = disc;
            icon = findViewById(R.id.disc_button_icon);
            actionTextView = findViewById(R.id.disc_button_text);
            spinner = findViewById(R.id.disc_button_progress);

            Log.d(TAG, "Setting up disc button for disc: " + disc.getName());

            refresh();
        }
        else {
            hide();
        }
    }

    /**
     * A null argument is ignored completely, so the stored disc, the text and the visibility stay
     * as they were; configure hides the button instead.
     */
    public void refresh(Disc disc) {
        if(disc != null) {
            Log.d(TAG, "Refreshing disc button for disc: " + disc.getName());

            this.disc = disc;
            refresh();
        }
    }

    /**
     * Text and icon are updated before show is called; with no stored disc the button is hidden
     * and the labels are left alone.
     */
    public void refresh() {
        if(disc != null) {
            updateTextAndIcon();
            show();
        }
        else {
            hide();
        }
    }

    /**
     * Returns a boxed Integer so that null can signal that no disc has been set.
     */
    public Integer getDiscId() {
        if(disc != null) return disc.getId();

        return null;
    }

    public Disc getDisc() {
        return disc;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void disable() {
        isEnabled = false;
    }

    public void enable() {
        isEnabled = true;
    }

    public boolean isEnabledForAction() {
        return isEnabled;
    }

    public Movie.RentState getRentState() {
        if(disc != null) return disc.getRentState();

        return null;
    }

    /**
     * Called once to show the spinner and again to hide it; bringToFront keeps it drawn above the
     * icon and text. Before configure the spinner is null and the call does nothing.
     */
    public void toggleSpinner() {
        if(spinner != null) {
            // Bring spinner to front
            spinner.bringToFront();

            int visibility = spinner.getVisibility();

            // Toggle between visible and invisible; a GONE spinner is left as it is
            if(visibility == VISIBLE) {
                spinner.setVisibility(INVISIBLE);
            }
            else if(visibility == INVISIBLE) {
                spinner.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Each rent state maps to an ActionString key and a drawable: RENT and SAVE share the add
     * icon, while AT_HOME, IN_QUEUE and SAVED share the in-queue icon. A null state, or any state
     * not listed in the switch, leaves the previous text and icon on screen.
     */
    protected void updateTextAndIcon() {
        Movie.RentState rentState = getRentState();

        if(rentState == null) return;

        switch(rentState) {
            case UNAVAILABLE:
                setText(TitleActionButtons.ActionString.get(TitleActionButtons.ActionKey.UNAVAILABLE_TEXT, false));
                setIcon(R.drawable.title_action_button_unavailable_24dp);
                break;
            case AT_HOME:
                setText(TitleActionButtons.ActionString.get(TitleActionButtons.ActionKey.AT_HOME_TEXT, false));
                setIcon(R.drawable.title_action_button_inqueue_24dp);
                break;
            case IN_QUEUE:
                setText(TitleActionButtons.ActionString.get(TitleActionButtons.ActionKey.IN_QUEUE_TEXT, false));
                setIcon(R.drawable.title_action_button_inqueue_24dp);
                break;
            case RENT:
                setText(TitleActionButtons.ActionString.get(TitleActionButtons.ActionKey.ADD_TEXT, false));
                setIcon(R.drawable.title_action_button_add_24dp);
                break;
            case SAVED:
                setText(TitleActionButtons.ActionString.get(TitleActionButtons.ActionKey.SAVED_TEXT, false));
                setIcon(R.drawable.title_action_button_inqueue_24dp);
                break;
            case SAVE:
                setText(TitleActionButtons.ActionString.get(TitleActionButtons.ActionKey.SAVE_TEXT, false));
                setIcon(R.drawable.title_action_button_add_24dp);
                break;
        }
    }

    protected void setText(String text) {
        if(actionTextView != null) {
            actionTextView.setText(text);
        }
    }

    /**
     * Takes a drawable resource id and resolves it against this view's context.
     */
    protected void setIcon(int icon) {
        if(this.icon != null) {
            this.icon.setImageDrawable(ContextCompat.getDrawable(getContext(), icon));
        }
    }
}
