package com.elmenix.kryten.global.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elmenix.kryten.R;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

/**
 * The loading spinner: a dimming overlay with a spinning progress circle on top. It takes the
 * touches under it, so the screen below can't be used while it shows.
 */
public class LoadingSpinnerModal extends RelativeLayout {

    public LoadingSpinnerModal(Context context) {
        super(context);
    }

    public LoadingSpinnerModal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setClickable(true);
    }

    public void setOverlayAlpha(float alpha) {
        findViewById(R.id.loading_spinner_overlay).setAlpha(alpha);
    }

    public void start() {
        ((CircularProgressView) findViewById(R.id.loading_spinner_progress)).startAnimation();
    }
}
