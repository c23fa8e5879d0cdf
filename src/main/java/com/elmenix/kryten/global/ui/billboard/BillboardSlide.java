/*
 * One billboard page built from a Movie. configure loads the art with Picasso from a CDN URL,
 * fills the star bar and the title, year, rating and runtime texts, and makes the whole slide open
 * the title's detail screen when clicked. The child views must already be inflated, because
 * configure finds them by id. isReady reports whether configure received a non-null movie, and
 * getPosition returns the index passed with it.
 */
package com.elmenix.kryten.global.ui.billboard;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.ui.OnOneClickListener;
import com.elmenix.kryten.global.ui.starbar.IndicatorStarbar;
import com.elmenix.kryten.global.util.Images;
import com.elmenix.kryten.global.util.Kryten;
import com.elmenix.kryten.global.util.Movies;
import com.netflix.portal.model.movie.Movie;
import com.squareup.picasso.Picasso;

public class BillboardSlide extends ConstraintLayout {

    private static final String TAG = BillboardSlide.class.getSimpleName();

    protected Context context;
    protected Movie movie;
    /**
     * Set only at the end of a configure call with a non-null movie; a slide left unconfigured
     * reports false from isReady.
     */
    private boolean isConfigured = false;
    private int position = 0;

    public BillboardSlide(Context context) {
        super(context);
        this.context = context;
    }

    public BillboardSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BillboardSlide(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * A null movie leaves the slide untouched and unready. The method returns this either way, so
     * it can be chained after inflation.
     */
    public BillboardSlide configure(Movie movie, int position) {
        if (movie != null) {
            this.position = position;
            this.movie = movie;
            Log.d(TAG,"Created billboard slide (position #" + position + ") for: "
                + this.movie.getName());

            setClickable(true);

            setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    Kryten.redirectToTitleDetailActivity(BillboardSlide.this.context, movie, false, false);
                }
            });

            // The text views are null-checked below and may be absent from a layout. The image
            // view and the star bar are used directly, so the layout must contain both.
            ImageView artView = findViewById(R.id.billboard_image_view);
            IndicatorStarbar starbar = findViewById(R.id.indicator_starbar);

            TextView titleNameView = findViewById(R.id.title_name);
            TextView titleMpaaView = findViewById(R.id.title_mpaa);
            TextView titleYearView = findViewById(R.id.title_year);
            TextView titleRuntimeView = findViewById(R.id.title_runtime);

            String cdnUrl = Images.getBillboardCdnUrl(context, String.valueOf(movie.getId()));
            // fit() resizes the image to the ImageView's measured bounds, so Picasso delays the
            // request until the view has been laid out.
            Picasso.get().load(cdnUrl).fit().into(artView);

            starbar.setMovie(movie);

            String titleName = movie.getName();
            // A missing name leaves whatever text the layout already holds, while a missing year,
            // rating or runtime below hides that view entirely.
            if (titleNameView != null && titleName != null) {
                titleNameView.setText(titleName);
            }
            Integer titleYear = movie.getYear();
            if (titleYearView != null) {
                if (titleYear != null) {
                    titleYearView.setText(String.valueOf(titleYear));
                }
                else {
                    titleYearView.setVisibility(GONE);
                }
            }

            String titleMpaa = movie.getMpaa();
            if (titleMpaaView != null) {
                if (titleMpaa != null) {
                    titleMpaaView.setText(titleMpaa);
                }
                else {
                    titleMpaaView.setVisibility(GONE);
                }
            }

            Integer titleRuntime = movie.getLength();
            if (titleRuntimeView != null) {
                if (titleRuntime != null) {
                    // The runtime is formatted by Movies.getLengthString rather than shown as the
                    // raw integer from getLength.
                    titleRuntimeView.setText(Movies.getLengthString(titleRuntime));
                }
                else {
                    titleRuntimeView.setVisibility(GONE);
                }
            }

            isConfigured = true;
        }

        return this;
    }

    public boolean isReady() {
        return isConfigured;
    }

    /**
     * Returns the position given to configure, or 0 if configure has not been called with a movie.
     */
    public int getPosition() {
        return position;
    }
}
