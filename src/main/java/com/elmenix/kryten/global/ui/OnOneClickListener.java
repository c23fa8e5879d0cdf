package com.elmenix.kryten.global.ui;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that takes one tap and drops the taps that follow it within a second, so a
 * double tap does not run an action twice.
 */
public abstract class OnOneClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MILLIS = 1000;
    private long lastClickMillis = -MIN_INTERVAL_MILLIS;

    public abstract void onOneClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickMillis < MIN_INTERVAL_MILLIS) {
            return;
        }
        lastClickMillis = now;
        onOneClick(v);
    }
}
