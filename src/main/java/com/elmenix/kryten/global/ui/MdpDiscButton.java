/*
 * Shows a Movie's rental state as a label and icon with a spinner overlay, using the same
 * configure, refresh, show/hide and action-flag flow as DiscPickerButton but reading the state
 * directly from the movie. Before mapping the state, updateTextAndIcon reads the current customer
 * from the KrytenCustomer singleton and may replace the movie's rent state with its DD rent state.
 * Whether that replacement happened is kept in a field that callers can read after a refresh.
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
import com.elmenix.kryten.global.KrytenCustomer;
import com.elmenix.kryten.global.util.TitleActionButtons;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.netflix.portal.model.auth.CustomerInfo;
import com.netflix.portal.model.movie.Movie;

public class MdpDiscButton extends RelativeLayout {
    /**
     * Log lines from this class use the DiscPickerButton tag.
     */
    private static final String TAG = "DiscPickerButton";

    private ImageView icon;
    private TextView actionTextView;
    private CircularProgressView spinner;
    private Movie movie;
    private boolean isEnabled = true;
    /**
     * Stays false until the first update. When customer info is null, or the rent state is null,
     * the field keeps whatever value it had before.
     */
    private boolean shouldAddDDFormatInsteadOfBluray = false;

    public MdpDiscButton(Context context) {
        super(context);
    }

    public MdpDiscButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MdpDiscButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null movie hides the button and keeps any movie stored earlier; the child view lookups
     * happen only on the non-null path.
     */
    public void configure(Movie movie) {
        if(movie != null) {
            this.movie = movie;
            icon = findViewById(R.id.disc_button_icon);
            actionTextView = findViewById(R.id.disc_button_text);
            spinner = findViewById(R.id.disc_button_progress);

            Log.d(TAG, "Setting up disc button for disc: " + movie.getName());

            refresh();
        }
        else {
            hide();
        }
    }

    public void refresh(Movie movie) {
        if(movie != null) {
            Log.d(TAG, "Refreshing disc button for disc: " + movie.getName());

            this.movie = movie;
            refresh();
        }
    }

    public void refresh() {
        if(movie != null) {
            updateTextAndIcon();
            show();
        }
        else {
            hide();
        }
    }

    public Integer getMovieId() {
        if(movie != null) return movie.getId();

        return null;
    }

    public Movie getMovie() {
        return movie;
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

    protected void updateTextAndIcon() {
        // movie is non-null when this is reached through refresh; a direct call before configure
        // would throw here.
        Movie.RentState rentState = movie.getRentState();
        Movie.RentState rentStateDD = movie.getRentStateDD();

        // This early return comes before the customer lookup, so the substitution flag is not
        // updated for a movie with no rent state.
        if(rentState == null) return;

        // Blu-ray customers get the DVD state shown when the Blu-ray can only be saved but the DVD can be rented
        CustomerInfo customerInfo = KrytenCustomer.getInstance().getCustomerInfo();
        if(customerInfo != null) {
            // Example: a customer with Blu-ray, a rent state of SAVE and a DD state of RENT sets
            // the flag to true and switches the state to RENT, so the button shows ADD_TEXT with
            // the add icon. If the DD state is also SAVE, the flag is false and the SAVE label is
            // shown.
            shouldAddDDFormatInsteadOfBluray = customerInfo.hasBluRay()
                    && rentState == Movie.RentState.SAVE
                    && rentStateDD == Movie.RentState.RENT;

            if(shouldAddDDFormatInsteadOfBluray) {
                rentState = rentStateDD;
            }
        }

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

    protected void setIcon(int icon) {
        if(this.icon != null) {
            this.icon.setImageDrawable(ContextCompat.getDrawable(getContext(), icon));
        }
    }

    /**
     * Reflects the most recent updateTextAndIcon call that got as far as the customer check.
     */
    public boolean shouldAddDDFormatInsteadOfBluray() {
        return shouldAddDDFormatInsteadOfBluray;
    }
}
