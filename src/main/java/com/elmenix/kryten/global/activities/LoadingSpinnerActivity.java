/*
 * Contract for screens hosting the loading spinner: it reports whether loading finished and
 * supplies the spinner modal's root view.
 */
package com.elmenix.kryten.global.activities;

import android.view.View;

public interface LoadingSpinnerActivity {
    boolean hasFinishedLoading();
    View getSpinnerModalRootView();
}
