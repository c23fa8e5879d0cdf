/*
 * Application subclass that, on process start, keeps the application context in a static field. It
 * also configures the shared PortalClient with a user agent, a cookie store backed by shared
 * preferences, and the portal base URL from resources. getGlobalApplicationContext returns null
 * until onCreate has run.
 */
package com.elmenix.kryten.global;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.elmenix.kryten.R;
import com.netflix.portal.client.PortalClient;

public class Kryten extends Application {

    private static Context context;
    private static PortalClient portalClient;

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();

        portalClient = PortalClient.getInstance();
        portalClient.setUserAgent("Kryten/1.21.2/29005/Android/" + Build.VERSION.RELEASE);
        // create shared preference cookie store
        SharedPreferencesCookieStore cookieStore = new SharedPreferencesCookieStore(getApplicationContext());
        portalClient.setCookieStore(cookieStore);
        portalClient.setPortalURL(getString(R.string.portalBaseUrl));

    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {

        super.onConfigurationChanged(newConfiguration);

    }

    public static Context getGlobalApplicationContext() {
        return context;
    }

}
