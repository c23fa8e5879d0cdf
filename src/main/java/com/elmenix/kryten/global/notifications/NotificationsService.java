/*
 * Receives push messages and registers this device for them with the account backend.
 * onMessageReceived turns a message's notification part into a system notification; tapping it
 * reopens MainActivity with the message's category and movieId as extras. Each notification gets a
 * fresh id from a counter kept in the service's SharedPreferences: getID reads it through readID,
 * adds one and saves it through storeID. That id serves as both the notification id and the
 * PendingIntent request code. onNewToken and sendRegistrationToServer send the FCM token, paired
 * with the Firebase installation id, to AccountManager.registerDeviceToken.
 */
package com.elmenix.kryten.global.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.elmenix.kryten.MainActivity;
import com.elmenix.kryten.R;
import com.elmenix.kryten.global.KrytenCustomer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.netflix.portal.client.AccountManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationsService extends FirebaseMessagingService {

    /**
     * Key holding the last issued notification id. readID and storeID both use it in the same
     * preferences file, so renaming it restarts the count at 1.
     */
    public static final String PREFS_KEY = "notificationId";

    public static final String TAG = "NotificationsService";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Log.d(TAG, "Remote message received");
        // Only messages with a notification part are shown; a data-only message is logged above
        // and otherwise dropped.
        RemoteMessage.Notification msg = remoteMessage.getNotification();
        if (msg != null) {
            // Create an intent that will be redirected to if the notification is clicked.
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP closes any activities above an existing MainActivity in the task before
            // this intent is delivered.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Either extra is null when the data map lacks that key, and both arrive as strings.
            intent.putExtra("category", remoteMessage.getData().get("category"));
            intent.putExtra("movieId", remoteMessage.getData().get("movieId"));
            // The notification's own id is the request code, so each notification keeps its own
            // PendingIntent with its own category and movieId.
            int notificationId = getID();
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // This channel id string must stay identical to the one passed to NotificationChannel
            // below.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, "dvd_netflix_channel_id_01")
                            .setSmallIcon(R.drawable.ic_stat_name)
                            .setContentTitle(msg.getTitle())
                            .setContentText(msg.getBody())
                            .setAutoCancel(true)
                            .setLights(Color.RED, 500, 500)
                            .setColor(ContextCompat.getColor(getApplicationContext(), R.color.logo_red))
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Android 8 and later show a notification only on a channel that exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel that already exists with this id doesn't add a second
                    // one, so this can run on every message.
                    notificationManager.createNotificationChannel(new NotificationChannel("dvd_netflix_channel_id_01",
                            getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
                }
                // Every id is new, so each message adds a notification rather than replacing the
                // previous one.
                notificationManager.notify(notificationId, notificationBuilder.build());
            } else {
                Log.e(TAG, "Unable to get system notification service, cannot notify!");
            }
        }
    }

    @Override
    public void onNewToken(@NonNull String s) {
        Log.d(TAG, "onNewToken: Got a new device token");

        KrytenCustomer customer = KrytenCustomer.getInstance();
        // Only register for notifications when signed in.
        if (customer.getCustomerInfo() != null) {
            sendRegistrationToServer();
        }
    }

    /**
     * Static, so it needs no service instance. Runs three asynchronous steps in a chain: fetch the
     * messaging token, then the installation id, then register both with AccountManager. Each step
     * starts only inside the previous one's callback, and an empty token or a failed id lookup is
     * logged and stops the chain.
     */
    public static void sendRegistrationToServer() {
        Log.i(TAG, "sendRegistrationToServer");

        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(deviceToken -> {
            // TextUtils.isEmpty treats both null and a zero-length token as missing.
            if (!TextUtils.isEmpty(deviceToken)) {
                Log.i(TAG, "FirebaseMessaging retrieved device token");

                FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (task.isSuccessful()) {
                            String firebaseId = task.getResult();
                            // Both values come from the enclosing callbacks; the outcome is only
                            // logged, with no retry.
                            AccountManager.getInstance().registerDeviceToken(firebaseId, deviceToken, new PortalCallback<Void>() {
                                @Override
                                public void success(Void response) {
                                    Log.i(TAG, "Successfully registered device token");
                                    Log.i(TAG, "firebaseId=" + firebaseId);
                                }

                                @Override
                                public void error(PortalClientError error) {
                                    Log.e(TAG, "Failed to register device token: " + error.getMessage());
                                    Log.i(TAG, "firebaseId=" + firebaseId);
                                }
                            });
                        } else {
                            Log.e(TAG, "Unable to register for notifications, couldn't get FirebaseId", task.getException());
                        }
                    }
                });
            } else {
                Log.e(TAG, "FirebaseMessaging device token is null! Can't register for notifications");
            }
        });
    }

    /**
     * Returns the next notification id. It reads the stored value, which is 0 when none exists,
     * then adds one and stores the result. The first id is therefore 1, and a stored 41 yields 42.
     * After Integer.MAX_VALUE the next value wraps to Integer.MIN_VALUE.
     */
    private int getID() {
        Log.i(TAG, "getID");
        AtomicInteger c = new AtomicInteger(readID());
        int id = c.incrementAndGet();
        storeID(id);
        return id;
    }

    private void storeID(int id){
        Log.i(TAG, "storeID");
        SharedPreferences sharedPref = getSharedPreferences("NotificationsService", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(PREFS_KEY,id);
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so the next readID already sees this value.
        editor.apply();
    }

    private int readID() {
        Log.i(TAG, "readID");
        SharedPreferences sharedPref =
                getSharedPreferences("NotificationsService",
                        Context.MODE_PRIVATE);
        // Returns 0 when no id has been stored yet.
        return sharedPref.getInt(PREFS_KEY, 0);
    }
}
