/*
 * Callback contract for screens that receive a rating as a float.
 */
package com.elmenix.kryten.global.activities;

public interface StarbarRatingCallbackActivity {
    void handleRating(float rating);
}
