/*
 * One-method callback that dialog fragments pass to their listeners' click handlers.
 */
package com.elmenix.kryten.global.dialogs;

public interface RetryCallback {
    void onRetry();
}
