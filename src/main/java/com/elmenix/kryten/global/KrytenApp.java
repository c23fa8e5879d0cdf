/*
 * Application entry point that holds process-wide portal and APIGuard state in static fields.
 * onCreate reads the portal URLs and builds the user agent and cookie store, configures the
 * PortalClient, then initializes APIGuard. That order matters because APIGuard's environment name
 * may be read back from the client. Afterwards, static accessors hand out the client and its
 * config, and checkIfAppIsSupported asks the portal whether this build may run, caching a negative
 * answer. The class also receives APIGuard's initialization, certificate and logging callbacks.
 */
package com.elmenix.kryten.global;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.apiguard3.APIGuard;
import com.elmenix.kryten.R;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClient;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.client.PortalClientException;
import com.netflix.portal.client.PortalConfig;

import java.io.IOException;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

public class KrytenApp extends MultiDexApplication implements APIGuard.InitializationCallback {
    private static final String TAG = "KrytenApp";

    /**
     * Set at the very start of onCreate; null before then, and getInstance and getContext return
     * it as is.
     */
    private static KrytenApp instance;

    private static PortalClient portalClient;
    private static SharedPreferencesCookieStore cookieStore;
    private static String userAgent;
    private static String portalUrl;
    private static String masqueradePortalUrl;
    /**
     * False at process start; only setOutageDetected changes it.
     */
    private static boolean outageDetected;

    /**
     * Starts true and only a successful portal check changes it; once false, checkIfAppIsSupported
     * stops querying for the rest of the process.
     */
    private static boolean isAppSupported = true;

    private static APIGuard apiGuard = APIGuard.getSharedInstance();


    @Override
    public void onCreate() {

        // Assigned before super.onCreate, so instance is already set while the superclass runs.
        instance = this;
        super.onCreate();

        // enable vector drawables from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // grab portal client config params from strings.xml
        portalUrl = getApplicationContext().getString(R.string.portalBaseUrl);
        masqueradePortalUrl = getApplicationContext().getString(R.string.portalMasqueradeUrl);

        // user agent
        userAgent = "Kryten/1.21.2/29005/Android/" + Build.VERSION.RELEASE;

        // create shared preference cookie store
        cookieStore = new SharedPreferencesCookieStore(getApplicationContext());

        // Must follow the field assignments above, because configuration copies those statics into
        // the client. It must also precede APIGuard setup, which may read the portal URL back from
        // the client.
        setAndConfigurePortalClient();
        initializeApiGuard();

        if ( isOutageDetected() ) {
            // this should go to the outage page if an outage is detected
            com.elmenix.kryten.global.util.Kryten.showOutageActivity();
        }

    }

    public static KrytenApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * Synchronized on the class, like the initializers, so concurrent callers cannot interleave
     * initialization.
     */
    public static synchronized APIGuard getApiGuard() {
        if (apiGuard == null) {
            initializeApiGuard();
        }
        return apiGuard;
    }

    private static synchronized void initializeApiGuard() {

        String environment = determineApiGuardEnvironment();

        Log.d(TAG, "ApiGuard env determined as '" + environment + "'");

        // instance serves as both the application and the callback receiver, so this needs
        // onCreate to have started.
        apiGuard.initialize(instance, instance, R.raw.shape_config, environment);

    }

    /**
     * A production release or flavor gives "prod-app". Otherwise the result is the first label of
     * the client's portal host: a host whose first label is qa gives "qa". Any failure while
     * parsing leaves "prod-app".
     */
    private static String determineApiGuardEnvironment() {

        // free form environment name for APIGuard

        String server = "prod-app";

        if (com.elmenix.kryten.global.util.Kryten.isProductionRelease()
                || com.elmenix.kryten.global.util.Kryten.isProductionBuildFlavor()) {
            return server;
        } else {

            try {
                // the environment is the first label of the portal host name
                String portalUrl = getPortalClient().getPortalURL();
                Log.d(TAG, "ApiGuard portalUrl from client is " + portalUrl);
                URL url = new URL(portalUrl);

                // split takes a regex, so the dot is escaped. If the split yields no labels, the
                // thrown exception is caught below and the default stays.
                String[] serverComponents = url.getHost().split("\\.");
                if ( serverComponents.length > 0 ) {
                    server = serverComponents[0];
                    Log.d(TAG, "ApiGuard host determined as: " + server);
                } else {
                    throw new RuntimeException("ApiGuard Invalid hostname.");
                }

            } catch (Exception e) {
                // This logs the configured portalUrl field; the local of the same name is out of
                // scope here.
                Log.d(TAG, "ApiGuard Unexpected portal url: " + portalUrl);
            }

            // return known server
            return server;
        }

    }

    public static synchronized PortalClient getPortalClient() {
        if (portalClient == null) {
            setAndConfigurePortalClient();
        }
        return portalClient;
    }

    /**
     * Copies the current static values into the client. If reached through getPortalClient before
     * onCreate has set them, those values are still null.
     */
    private static synchronized void setAndConfigurePortalClient() {

        portalClient = PortalClient.getInstance();
        portalClient.setUserAgent(userAgent);
        portalClient.setCookieStore(cookieStore);
        portalClient.setPortalURL(portalUrl);
        portalClient.setMasqueradePortalURL(masqueradePortalUrl);

        Log.d(TAG, "########## PORTAL CONFIG SETTINGS ##########");
        Log.d(TAG, "\tPortal URL=" + portalUrl);
        Log.d(TAG, "\tMasquerade Portal URL=" + masqueradePortalUrl);
        Log.d(TAG, "\tUser agent=" + userAgent);
        Log.d(TAG, "############################################");

    }

    /**
     * Returns null if fetching the config throws PortalClientException, so callers must check.
     */
    public static PortalConfig getPortalConfig() {
        PortalConfig portalConfig = null;
        try {
            portalConfig = getPortalClient().getConfig();
        } catch (PortalClientException e) {
            Log.e(TAG, e.toString());
        }
        return portalConfig;
    }

    public static boolean isOutageDetected() { return outageDetected; }

    public static void setOutageDetected(boolean outageDetectedParam) {
        outageDetected = outageDetectedParam;
    }

    /**
     * The query is asynchronous: the answer arrives later in the callback, and this method returns
     * before it is known. Portal or network failures leave the app treated as supported.
     */
    public static void checkIfAppIsSupported(AppCompatActivity a) {

        Log.d(TAG, "Running app suppport check via activity: " + a.getLocalClassName());

        if ( ! isAppSupported() ) {
            Log.d(TAG, "App is already unsupported; won't query portal");
            com.elmenix.kryten.global.util.Kryten.showLaunchActivityWithDisabledAppMessaging();
            return;
        }

        try {

            PortalClient portalClient = KrytenApp.getPortalClient();

            portalClient.isAppSupported(new PortalCallback<Map<String, Boolean>>() {
                @Override
                public void success(Map<String, Boolean> data) {

                    // success means we queried portal and got value
                    String key = "checkValue";
                    // A missing or null checkValue counts as not enabled, because
                    // Boolean.TRUE.equals(null) is false.
                    boolean appIsEnabled = Boolean.TRUE.equals(data.get(key));

                    // set app supported based on value
                    setIsAppSupported(appIsEnabled);

                    Log.i(TAG, "########\t" + "Successfully queried portal for isAppSupported (" + appIsEnabled + ")");

                    // if app isn't supported, send the user to the launch activity for disable messaging
                    if (!appIsEnabled) {
                        // show disable version messaging
                        com.elmenix.kryten.global.util.Kryten.showLaunchActivityWithDisabledAppMessaging();
                    }

                }

                @Override
                public void error(PortalClientError error) {
                    // the portal couldn't be queried; the app stays marked as supported
                    Log.e(TAG, "########\t" + "Unable to query portal service for isAppSupported");
                }

            });

        } catch (Exception e) {
            // if PortalClientException or null pointer
            Log.e(TAG, e.toString());
        }

    }

    private static void setIsAppSupported(boolean isAppEnabled) {
        isAppSupported = isAppEnabled;
    }
    public static boolean isAppSupported() {
        return isAppSupported;
    }

    @Override
    public void checkCertificates(List<Certificate> list, String onMessage) throws IOException {
        Log.d(TAG, "ApiGuard checkCertificates: " + onMessage);
    }

    /**
     * Recomputes the environment for each message, so non-production builds parse the portal URL
     * on every call.
     */
    @Override
    public void log(final String onMessage) {
        // only log ApiGuard messages outside of the production environment
        if (!"prod-app".equalsIgnoreCase(determineApiGuardEnvironment())) {
            Log.d(TAG, "ApiGuard log message: " + onMessage);
        }
    }

    @Override
    public void onInitializationSuccess() {
        Log.d(TAG, "ApiGuard initialized successfully");
    }

    @Override
    public void onInitializationFailure(final String onMessage) {
        Log.d(TAG, "ApiGuard failed to initialize; message=" + onMessage);
    }

}
