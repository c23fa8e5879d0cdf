/*
 * An overlay for rating one movie with a RatableStarbar: it shows a text label for the chosen
 * rating, toggles a not-interested button and opens and closes with fades. A caller passes either
 * a Movie to setMovie or a QueueBase to setQueueBase, which shows a loading spinner while the
 * movie is fetched through MovieManager. Both routes run init to find the child views, then
 * configureModal links the starbar back to this modal, after which the starbar drives the label
 * and the button colour. isEnabled keeps the label untouched until configureModal has run.
 */
package com.elmenix.kryten.global.ui.starbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.ui.LoadingSpinnerModal;
import com.elmenix.kryten.global.ui.OnOneClickListener;
import com.elmenix.kryten.global.util.Kryten;
import com.elmenix.kryten.global.util.Starbars;
import com.netflix.portal.client.MovieManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.model.movie.Movie;
import com.netflix.portal.model.queue.QueueBase;

public class RatableStarbarModal extends RelativeLayout {

    private static final String TAG = "RatableStarbarModal";
    /**
     * Milliseconds between adding the spinner and making it visible.
     */
    private static final long LOADING_SPINNER_SHOW_DELAY = 100L;

    private Movie movie;
    private boolean isEnabled;
    /**
     * Mirrors the button colour: it is set only by setNotInterestedButtonRed and
     * setNotInterestedButtonGray, and handleNotInterested reads it to choose which way to toggle.
     */
    private boolean isNotInterested;

    private View modalContainerView;
    private View modalContainerBackgroundView;
    private TextView ratingTextView;
    private RatableStarbar ratableStarbar;
    private ImageView notInterestedButton;
    private Button okButton;

    public RatableStarbarModal(Context context) {
        super(context);
    }

    public RatableStarbarModal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatableStarbarModal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rerun by every setMovie and setQueueBase, so the layout's children must exist by then. One
     * OnOneClickListener routes container, not-interested and OK clicks to onClick. At the end the
     * background's children are made transparent so show can fade them in.
     */
    private void init() {
        final RatableStarbarModal modal = this;

        OnOneClickListener oneClickListener = new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                modal.onClick(v);
            }
        };

        modalContainerView = findViewById(R.id.ratable_starbar_modal_container);
        modalContainerView.setOnClickListener(oneClickListener);

        modalContainerBackgroundView = findViewById(R.id.ratable_starbar_modal_background);

        ratingTextView = findViewById(R.id.ratable_starbar_text);
        ratableStarbar = findViewById(R.id.ratable_starbar);

        notInterestedButton = findViewById(R.id.not_interested);
        notInterestedButton.setOnClickListener(oneClickListener);

        okButton = findViewById(R.id.rate_confirm_button);
        okButton.setOnClickListener(oneClickListener);

        hideChildViews();
    }

    public void setQueueBase(QueueBase queueBase) {
        init();
        show(true);

        // The top title id wins over the queue item's own id when present.
        final Integer titleId = queueBase.getTopTitleId() != null ? queueBase.getTopTitleId() : queueBase.getId();

        /** Fetch the movie for the title and show it in the modal **/
        new Handler(Looper.getMainLooper())
            .postDelayed(new Runnable() {
                @Override
                public void run() {
                    MovieManager.getInstance().getMovie(titleId, true, new PortalCallback<Movie>() {
                        @Override
                        public void success(Movie movie) {
                            hideLoadingSpinner();

                            if (movie != null) {
                                setMovie(movie, true, false);
                            }
                        }

                        @Override
                        public void error(PortalClientError err) {
                            // A failed fetch removes the spinner and fades the whole modal out.
                            hideLoadingSpinner();
                            hide();
                        }
                    });
                }
            }, 0);
    }

    public void setMovie(Movie movie, boolean show, boolean showSpinner) {
        // init must come before configureModal, which needs the views it finds; with show false
        // the modal is configured but its visibility is left as it was.
        init();

        this.movie = movie;
        configureModal();

        if (show) {
            show(showSpinner);
        }
    }

    protected void configureModal() {
        if (ratingTextView == null || ratableStarbar == null) {
            // We are not done initializing...
            return;
        }

        // setModal comes before setMovie so that a movie rated -3 can turn this modal's button red
        // during setMovie.
        ratableStarbar.setModal(this);
        ratableStarbar.setMovie(movie);

        isEnabled = true;

        // The label uses the movie's rating rounded up to whole stars, so 3.5 shows the label for
        // 4 while -3 passes through unchanged.
        updateRatingText(ratableStarbar.getNormalizedRating(movie.getcRating()));
    }

    public void updateRatingText(final float rating) {
        if (isEnabled) {
            // The float is truncated to int for Starbars.getRatingTextIdentifier, which also
            // receives -1 and -3 from handleNotInterested and 0 after a tap-unrate.
            ratingTextView.setText(Starbars.getRatingTextIdentifier(ratableStarbar, (int) rating));
        }
    }

    public void show(final boolean showSpinner) {
        RatableStarbarModal modal = this;
        // Brings the overlay to the front and fades it to full opacity; showSpinner decides
        // between adding the spinner and fading the child views in.
        modal.bringToFront();
        modal.setVisibility(View.VISIBLE);

        if (showSpinner) {
            showLoadingSpinner();
        } else {
            showChildViews();
        }

        animateViewFadeIn(modal, null);
    }

    public void hide(final long delay) {
        RatableStarbarModal modal = this;
        // Children become transparent at once while the overlay itself fades; GONE is set only
        // when the fade ends.
        hideChildViews();

        modal.animate()
            .alpha(0F)
            .setInterpolator(new AccelerateDecelerateInterpolator())
            .setDuration(getResources().getInteger(R.integer.starbarModalAlphaFadeDuration))
            .setStartDelay(delay)
            .withEndAction(new Runnable() {
                @Override
                public void run() {
                    modal.setVisibility(RelativeLayout.GONE);
                }
            });
    }

    public void hide() {
        hide(0);
    }

    /**
     * A tap on the container closes at once, while OK waits one fade duration before closing,
     * leaving the chosen rating on screen a little longer.
     */
    public void onClick(View view) {
        if (view == this.modalContainerView) {
            hide();
        } else if (view == this.okButton) {
            hide(getResources().getInteger(R.integer.starbarModalAlphaFadeDuration));
        } else if (view == this.notInterestedButton) {
            Log.d(TAG, "Rate as not interested");
            handleNotInterested();
        }
    }

    public void handleNotInterested() {
        // Toggles on the button state: red means not interested, so the movie is unrated and the
        // label shows the -1 text; gray sends -3 and shows that text. The starbar itself does
        // nothing while it has no movie.
        if (isNotInterested) {
            if (ratableStarbar != null) {
                ratableStarbar.setUnrated();
            }

            updateRatingText(-1F);
            setNotInterestedButtonGray();
        } else {
            if (ratableStarbar != null) {
                ratableStarbar.setNotInterested();
            }

            updateRatingText(-3F);
            setNotInterestedButtonRed();
        }
    }

    public void setNotInterestedButtonRed() {
        // Colour and flag change only once init has found the button; before that the call does
        // nothing.
        if (notInterestedButton != null) {
            notInterestedButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_not_interested_red));
            isNotInterested = true;
        }
    }

    public void setNotInterestedButtonGray() {
        if (notInterestedButton != null) {
            notInterestedButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_not_interested_gray));
            isNotInterested = false;
        }
    }

    private void hideChildViews() {
        if (modalContainerBackgroundView != null) {
            // Children get alpha 0 directly, with no animation, so a later showChildViews can fade
            // them back in.
            ViewGroup modalContainerViewGroup = (ViewGroup) modalContainerBackgroundView;

            for (int i = 0, j = modalContainerViewGroup.getChildCount(); i < j; i++) {
                modalContainerViewGroup.getChildAt(i).setAlpha(0F);
            }
        }
    }

    private void showChildViews() {
        if (modalContainerBackgroundView != null) {
            ViewGroup modalContainerViewGroup = (ViewGroup) modalContainerBackgroundView;

            for (int i = 0, j = modalContainerViewGroup.getChildCount(); i < j; i++) {
                animateViewFadeIn(modalContainerViewGroup.getChildAt(i), null);
            }
        }
    }

    private void animateViewFadeIn(View view, Runnable callback) {
        // Both branches run the same fade; a callback only adds an end action.
        if (callback != null) {
            view.animate()
                    .alpha(1F)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(getResources().getInteger(R.integer.starbarModalAlphaFadeDuration))
                    .withEndAction(callback);
        } else {
            view.animate()
                    .alpha(1F)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(getResources().getInteger(R.integer.starbarModalAlphaFadeDuration));
        }
    }

    private void showLoadingSpinner() {
        if (modalContainerBackgroundView != null) {
            ViewGroup modalContainerViewGroup = (ViewGroup) modalContainerBackgroundView;
            // Inflated with the background group as parent for layout params but not attached; it
            // is added below with a transparent overlay.
            final LoadingSpinnerModal modal = (LoadingSpinnerModal) LayoutInflater.from(this.getContext()).inflate(R.layout.loading_spinner_modal, modalContainerViewGroup, false);
            Kryten.setModalOverlayAlpha(modal, 0f);
            modalContainerViewGroup.addView(modal);

            /** Show the spinner after a short delay. **/
            new Handler(Looper.getMainLooper())
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            modal.setAlpha(1F);
                            modal.setVisibility(View.VISIBLE);
                            Kryten.startLoadingSpinner(modal);
                        }
                    }, LOADING_SPINNER_SHOW_DELAY);
        }
    }

    private void hideLoadingSpinner() {
        if (modalContainerBackgroundView != null) {
            ViewGroup modalContainerViewGroup = (ViewGroup) modalContainerBackgroundView;
            // Found by the loading_spinner_modal id, which the inflated layout's root must carry;
            // only the first match is removed.
            LoadingSpinnerModal modalSpinner = modalContainerViewGroup.findViewById(R.id.loading_spinner_modal);
            modalContainerViewGroup.removeView(modalSpinner);
        }
    }
}
