/*
 * Receives refreshed Firebase push tokens, saves them in private shared preferences under a fixed
 * key, and registers them with the portal account service. onTokenRefresh stores the token first
 * and then sends it, but only when customer info is already available. sendRegistrationToServer is
 * static and reads the token back from the preferences it is given, so code elsewhere can register
 * later by passing the same preferences file, which is named by TAG.
 */
package com.elmenix.kryten.global.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elmenix.kryten.global.KrytenCustomer;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.netflix.portal.client.AccountManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;

public class NotificationsBase extends FirebaseInstanceIdService {

    // Tag for logging
    public static final String TAG = "NotificationsBase";

    // Preference key for device token
    public static final String DEVICE_TOKEN = "deviceToken";

    // On token refresh
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed device token received");

        // A null token is only logged; nothing is stored, so any previously saved token stays in
        // place.
        if(refreshedToken != null) {
            storeToken(refreshedToken);
            if(KrytenCustomer.getInstance().getCustomerInfo() != null) {
                // These must be the same preferences that storeToken writes, because
                // sendRegistrationToServer reads the token back from them rather than taking it as
                // an argument.
                sendRegistrationToServer(getApplicationContext(), getSharedPreferences(TAG, Context.MODE_PRIVATE));
            }
        }
        else {
            Log.e(TAG, "onTokenRefresh: device token is null");
        }
    }

    // Send token to the portal
    public static void sendRegistrationToServer(Context context, SharedPreferences prefs) {
        String deviceToken = prefs.getString(DEVICE_TOKEN, null);
        if(deviceToken == null) {
            Log.e(TAG, "Device token is null so cannot register for push notifications");
            return;
        }
        // The instance ID is sent along with the token, and the outcome is only logged in the
        // callback, with no retry on error.
        String deviceID = InstanceID.getInstance(context).getId();

        AccountManager.getInstance().registerDeviceToken(deviceID, deviceToken, new PortalCallback<Void>() {
            @Override
            public void success(Void success) {
                Log.i(TAG, "Successfully registered device token");
            }

            @Override
            public void error(PortalClientError portalClientError) {
                Log.e(TAG, "Failed to register device token: " + portalClientError.getMessage());
            }
        });
    }

    // Store token in shared prefs
    private void storeToken(String token) {
        SharedPreferences prefs = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DEVICE_TOKEN, token);
        // apply updates the in-memory preferences at once and writes to disk later, so the read in
        // sendRegistrationToServer already sees the new token.
        editor.apply();
    }
}
