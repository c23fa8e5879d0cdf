/*
 * Routes a tapped push notification by category: shipped discs open the queue and
 * received-and-rated discs open home. Received discs open the title's detail page, or home when
 * movieId is missing.
 */
package com.elmenix.kryten.global.notifications;

import android.content.Context;
import android.util.Log;

import com.elmenix.kryten.global.util.Kryten;

public class NotificationsUtils {

    private static final String TAG = "NotificationsUtils";

    public static void handlePushNotification(Context context, String category, String movieId) {
        Log.d(TAG, "Received push notification for category " + category + ", movieId " + movieId);

        // category must not be null, because a switch on a null String throws
        // NullPointerException; any unlisted category does nothing.
        switch(category){
            case "DISC_SHIPPED":
                Kryten.redirectToQueueActivity(context);
                break;
            case "DISC_RECEIVED_RATED":
                Kryten.redirectToHomeActivity(context);
                break;
            case "DISC_RECEIVED":
                if (movieId != null) {
                    // movieId must be a decimal integer string such as "123"; anything else makes
                    // parseInt throw NumberFormatException.
                    Kryten.redirectToTitleDetailActivity(context, Integer.parseInt(movieId), true);
                } else {
                    Kryten.redirectToHomeActivity(context);
                }
                break;
        }
    }
}
