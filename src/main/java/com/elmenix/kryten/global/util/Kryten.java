/*
 * Static helpers shared across the app's screens. Feature flags and values come from the portal
 * client's cached config, and build flags from boolean resources. Navigation helpers build intents
 * for each screen and route through start(), which adds a new-task flag when the caller is not an
 * activity. Startup routing fetches the customer, copies the session cookies into the web views,
 * and then picks a screen from the push category, the deep link or Home. The spinner helpers add
 * at most one LoadingSpinnerModal per container, show it after a delay, and remove it on request
 * or, for LoadingSpinnerActivity screens, by polling until loading has finished.
 */
package com.elmenix.kryten.global.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import androidx.appcompat.app.AppCompatActivity;

import com.elmenix.kryten.HomeActivity;
import com.elmenix.kryten.AltGenreActivity;
import com.elmenix.kryten.GenreActivity;
import com.elmenix.kryten.LaunchActivity;
import com.elmenix.kryten.OutageActivity;
import com.elmenix.kryten.R;
import com.elmenix.kryten.RoleActivity;
import com.elmenix.kryten.collections.CollectionGridActivity;
import com.elmenix.kryten.collections.CollectionRowActivity;
import com.elmenix.kryten.global.AppError;
import com.elmenix.kryten.global.KrytenApp;
import com.elmenix.kryten.global.KrytenCustomer;
import com.elmenix.kryten.global.Network;
import com.elmenix.kryten.global.activities.LoadingSpinnerActivity;
import com.elmenix.kryten.global.activities.TitleDetailActivity;
import com.elmenix.kryten.global.activities.WebViewActivity;
import com.elmenix.kryten.global.dialogs.Utils;
import com.elmenix.kryten.global.notifications.NotificationsService;
import com.elmenix.kryten.global.notifications.NotificationsUtils;
import com.elmenix.kryten.global.ui.LoadingSpinnerModal;
import com.elmenix.kryten.global.ui.SeasonPicker;
import com.elmenix.kryten.queue.QueueActivity;
import com.netflix.portal.client.AccountManager;
import com.netflix.portal.client.Cookie;
import com.netflix.portal.client.MovieManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.client.PortalConfig;
import com.netflix.portal.model.auth.CustomerInfo;
import com.netflix.portal.model.movie.Movie;
import com.netflix.portal.model.movie.MovieBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's static helpers: feature flags from the portal config, navigation to each screen, the
 * loading spinner, web views and cookies, sign-out and customer service.
 */
public final class Kryten {
    private static final String TAG = "Kryten";

    public static final String DEEP_LINK_URI_EXTRA = "deepLinkUri";
    public static final String GOOGLE_API_KEY = "kryten-trailer-player";

    private Kryten() {
    }

    // ---------------------------------------------------------------------------------------
    // Build and feature flags
    // ---------------------------------------------------------------------------------------

    public static boolean isProductionRelease() {
        // Build flags come from boolean resources, so they are fixed per build variant rather than
        // by the portal config.
        return KrytenApp.getContext().getResources().getBoolean(R.bool.production_release);
    }

    public static boolean isProductionBuildFlavor() {
        return KrytenApp.getContext().getResources().getBoolean(R.bool.production_flavor);
    }

    public static boolean isGoogleAnalyticsAnswersEnabled() {
        return KrytenApp.getContext().getResources().getBoolean(R.bool.analytics_enabled);
    }

    /** The portal config as last loaded; never blocks, so it may be called on the main thread. */
    private static PortalConfig config() {
        return KrytenApp.getPortalClient().getConfigNonReloading();
    }

    public static boolean isShapeEnabled() {
        // Each config flag passes its key and a default to getBoolean. Streaming, reviews, profile
        // pins, both format changes and the login customer-service prompt default to true. Shape,
        // sign-up and per-hub UMAs default to false.
        return config().getBoolean("shape_enabled", false);
    }

    public static boolean isSignupEnabled() {
        return config().getBoolean("signup_enabled", false);
    }

    public static boolean isStreamingEnabled() {
        return config().getBoolean("streaming_enabled", true);
    }

    public static boolean areReviewsEnabled() {
        return config().getBoolean("reviews_enabled", true);
    }

    public static boolean isProfilePinsEnabled() {
        return config().getBoolean("profile_pins_enabled", true);
    }

    public static boolean isPerHubUmasEnabled() {
        return config().getBoolean("per_hub_umas_enabled", false);
    }

    public static boolean isChangeSeriesFormatEnabled() {
        return config().getBoolean("change_series_format_enabled", true);
    }

    public static boolean isChangeSaveItemsFormatEnabled() {
        return config().getBoolean("change_saved_items_format_enabled", true);
    }

    public static boolean shouldShowCallCustomerServiceOnLogin() {
        return config().getBoolean("call_cs_on_login", true);
    }

    public static boolean isLargeDevice(Context context) {
        // A smallest width of exactly 600 dp counts as large, and 599 dp does not. Because the
        // smallest width is used, rotating the device does not change the result.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    // ---------------------------------------------------------------------------------------
    // Config values
    // ---------------------------------------------------------------------------------------

    public static int getBillboardArtType() {
        return config().getInteger("billboard_art_type", Images.DEFAULT_BILLBOARD_ART_TYPE);
    }

    /** The configured UMA text for a hub, or "" when there is none. */
    public static String getConfigBasedHubUmaMessage(String hubKey) {
        // The key is built by prefixing the hub key. For example, hubKey "home" reads
        // "hub_uma_home".
        return config().getString("hub_uma_" + hubKey, "");
    }

    public static String[] getLaunchActivityMovieIds() {
        // Ids are split on commas, so "12,34" becomes ["12", "34"]. If the config yields null, the
        // method returns null rather than an empty array, so callers must check for it.
        String ids = config().getString("launch_movie_ids");
        return ids != null ? ids.split(",") : null;
    }

    public static String[] getLaunchActivityMovieNames() {
        String names = config().getString("launch_movie_names");
        // The pipe is escaped because split takes a regular expression, and an unescaped "|" would
        // split between every character.
        return names != null ? names.split("\\|") : null;
    }

    public static long getNetworkConnectionAlertDisplayInterval() {
        return config().getLong("network_alert_interval", 5000);
    }

    public static long getOutageRetryInterval() {
        return config().getLong("outage_retry_interval", 30000);
    }

    public static long getPortalClientReadTimeout() {
        return config().getLong("readTimeout", 10000);
    }

    public static String getGooglePlaystoreAppLink() {
        return KrytenApp.getContext().getString(R.string.play_store_app_link);
    }

    public static String getGooglePlaystoreAppUrl() {
        return KrytenApp.getContext().getString(R.string.play_store_app_url);
    }

    // ---------------------------------------------------------------------------------------
    // Navigation
    // ---------------------------------------------------------------------------------------

    /** Starts an intent from any context: one that is not an activity needs a new task. */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void redirectToActivity(Context context, Intent intent, boolean finishCaller) {
        // The new activity is started before the caller finishes. finishCaller is ignored when the
        // context is not an Activity.
        start(context, intent);
        if (finishCaller && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Routes a cold start, a retry or a finished sign-up: a push tap goes where its category says,
     * a deep link opens its target, otherwise Home; with no session, the welcome screen (carrying
     * any deep link on to sign-in).
     */
    public static void checkIfAlreadyAuthenticated(final Activity activity) {
        // The customer request is posted to the main looper, so it starts only after the caller's
        // current work, such as onCreate, has returned.
        new Handler(Looper.getMainLooper()).post(() -> AccountManager.getInstance().getCustomerInfo(new PortalCallback<CustomerInfo>() {
            @Override
            public void success(CustomerInfo customerInfo) {
                // The customer is stored and the session cookies are copied to the web views
                // before any routing. This way, the next screen and any web page it opens already
                // see the signed-in state.
                KrytenCustomer.getInstance().setCustomerInfo(customerInfo);
                setNetflixCookiesInCookieManager(activity.getString(R.string.webBaseUrl), KrytenApp.getPortalClient().getCookies());
                NotificationsService.sendRegistrationToServer();
                Intent intent = activity.getIntent();
                String category = intent.getStringExtra("category");
                // A push category takes precedence over a deep link. If neither is present, the
                // user lands on Home.
                if (category != null) {
                    NotificationsUtils.handlePushNotification(activity, category, intent.getStringExtra("movieId"));
                } else if (intent.getData() != null) {
                    handleIncomingDeepLinks(activity, intent);
                } else {
                    redirectToHomeActivity(activity);
                }
                // The routing activity finishes right after handing off, so Back does not return
                // to it.
                activity.finish();
            }

            @Override
            public void error(PortalClientError error) {
                AppError.Error appError = Network.getAppError(error);
                // Only the AuthError and NeedAuth results restart at the welcome screen. Other
                // errors show an alert dialog, but only from an AppCompatActivity; otherwise
                // nothing happens and the activity stays open.
                if (appError == AppError.Error.AuthError || appError == AppError.Error.NeedAuth) {
                    Intent launch = new Intent(activity, LaunchActivity.class);
                    Uri data = activity.getIntent().getData();
                    if (data != null) {
                        // The link is passed on as a string extra under DEEP_LINK_URI_EXTRA, so
                        // sign-in can continue to the link's target afterwards.
                        launch.putExtra(DEEP_LINK_URI_EXTRA, data.toString());
                    }
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the
                    // welcome screen cannot return to a signed-in screen.
                    launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(launch);
                    activity.finish();
                } else if (activity instanceof AppCompatActivity) {
                    Utils.showAlertDialog(((AppCompatActivity) activity).getSupportFragmentManager(), error);
                }
            }
        }, true));
    }

    /**
     * Opens the title (/Movie/slug/id) or collection (/Collections/name) a website link names;
     * any other link goes Home.
     */
    public static void handleIncomingDeepLinks(final Activity activity, Intent intent) {
        Uri uri = intent.getData();
        List<String> segments = uri != null ? uri.getPathSegments() : null;
        // The segment names match without regard to case. The title id is taken from the last
        // segment, so "/Movie/some-title/12345" opens title 12345. A non-numeric last segment is
        // logged and falls through to Home.
        if (segments != null && segments.size() >= 2 && segments.get(0).equalsIgnoreCase("Movie")) {
            try {
                redirectToTitleDetailActivity(activity, Integer.parseInt(segments.get(segments.size() - 1)), false);
                return;
            } catch (NumberFormatException e) {
                Log.d(TAG, "Deep link without a title id: " + uri);
            }
        } else if (segments != null && segments.size() >= 2 && segments.get(0).equalsIgnoreCase("Collections")) {
            // The collection name is the second path segment. Page groups that come back null
            // count as zero lists, which picks the grid screen.
            final String name = segments.get(1);
            MovieManager.getInstance().getCollection(name, new PortalCallback<com.netflix.portal.model.movie.MovieCollectionPage>() {
                @Override
                public void success(com.netflix.portal.model.movie.MovieCollectionPage page) {
                    int lists = page.getGroups() != null ? page.getGroups().size() : 0;
                    redirectToCollectionActivity(activity, page.getTitle(), name, lists, false);
                }

                @Override
                public void error(PortalClientError error) {
                    redirectToHomeActivity(activity);
                }
            });
            // This returns at once because routing happens later, in the callback: to the
            // collection on success or to Home on error.
            return;
        }
        redirectToHomeActivity(activity);
    }

    public static void redirectToHomeActivity(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        // CLEAR_TOP brings an existing Home back to the top and drops the screens above it,
        // instead of stacking a new Home.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        start(context, intent);
    }

    public static void redirectToLaunchActivity(Context context) {
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        start(context, intent);
    }

    public static void redirectToQueueActivity(Context context) {
        Intent intent = new Intent(context, QueueActivity.class);
        // The queue always opens on its first tab.
        intent.putExtra(QueueActivity.INTENT_TAB_INDEX, 0);
        start(context, intent);
    }

    /**
     * Opens the title page that fits the title's type. A season or series disc opens its show
     * with that season or disc picked.
     */
    public static void redirectToTitleDetailActivity(Context context, MovieBase movie, boolean shouldRate, boolean finishCaller) {
        Class activityClass = Movies.getActivityForMovie(movie);
        // With no page for the type, this falls back to looking the title up by id. On that path,
        // finishCaller is not carried over, because the lookup calls back with false.
        if (activityClass == null) {
            redirectToTitleDetailActivity(context, movie.getId(), shouldRate);
            return;
        }
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(TitleDetailActivity.INTENT_MOVIE_ID, movie.getId());
        intent.putExtra(TitleDetailActivity.INTENT_TRACKING_TAG, movie.getStrackId());
        intent.putExtra(TitleDetailActivity.INTENT_SHOULD_RATE, shouldRate);
        if (movie.getType() == MovieBase.Type.SERIESDISC) {
            intent.putExtra(SeasonPicker.INTENT_DISC_ID, movie.getId());
        } else if (movie.getType() == MovieBase.Type.SERIES) {
            intent.putExtra(SeasonPicker.INTENT_SEASON_ID, movie.getId());
        }
        redirectToActivity(context, intent, finishCaller);
    }

    /** Looks the title up first, since only its type tells which page shows it. */
    public static void redirectToTitleDetailActivity(final Context context, int movieId, final boolean shouldRate) {
        // If the lookup fails, or the fetched title still has no matching page, the user is sent
        // Home. This means the call always ends on some screen.
        MovieManager.getInstance().getMovie(movieId, false, new PortalCallback<Movie>() {
            @Override
            public void success(Movie movie) {
                if (Movies.getActivityForMovie(movie) != null) {
                    redirectToTitleDetailActivity(context, movie, shouldRate, false);
                } else {
                    redirectToHomeActivity(context);
                }
            }

            @Override
            public void error(PortalClientError error) {
                redirectToHomeActivity(context);
            }
        });
    }

    public static void redirectToGenreActivity(Context context, int genreId, CharSequence genreName) {
        Intent intent = new Intent(context, GenreActivity.class);
        intent.putExtra(GenreActivity.INTENT_GENRE_ID, genreId);
        intent.putExtra(GenreActivity.INTENT_GENRE_NAME, genreName);
        start(context, intent);
    }

    public static void redirectToAltGenreActivity(Context context, int altGenreId, CharSequence name) {
        Intent intent = new Intent(context, AltGenreActivity.class);
        // The alternate-genre screen receives its id and name under GenreActivity's extra keys, so
        // AltGenreActivity has to read those same keys.
        intent.putExtra(GenreActivity.INTENT_GENRE_ID, altGenreId);
        intent.putExtra(GenreActivity.INTENT_GENRE_NAME, name);
        start(context, intent);
    }

    public static void redirectToRoleActivity(Context context, MovieBase person) {
        Intent intent = new Intent(context, RoleActivity.class);
        intent.putExtra(RoleActivity.INTENT_ROLE_ID, person.getId());
        intent.putExtra(RoleActivity.INTENT_ROLE_NAME, person.getName());
        start(context, intent);
    }

    /** A collection of several lists shows them as rows; one list shows as a grid. */
    public static void redirectToCollectionActivity(Context context, CharSequence title, CharSequence name, int listsCount, boolean finishCaller) {
        // Two or more lists open the row screen, and one or zero lists open the grid screen. Both
        // receive their extras under CollectionGridActivity's keys.
        Intent intent = new Intent(context, listsCount > 1 ? CollectionRowActivity.class : CollectionGridActivity.class);
        // String.valueOf stores plain Strings in the intent. A null name or title becomes the text
        // "null".
        intent.putExtra(CollectionGridActivity.INTENT_COLLECTIONLIST_NAME, String.valueOf(name));
        intent.putExtra(CollectionGridActivity.INTENT_COLLECTIONLIST_TITLE, String.valueOf(title));
        redirectToActivity(context, intent, finishCaller);
    }

    // ---------------------------------------------------------------------------------------
    // Outage, kill switch, web views, account
    // ---------------------------------------------------------------------------------------

    public static void showOutageActivity() {
        // The outage flag is set before the screen opens. Because the application context is used,
        // NEW_TASK is required. SINGLE_TOP and REORDER_TO_FRONT reuse an existing outage screen
        // instead of stacking another one.
        KrytenApp.setOutageDetected(true);
        Intent intent = new Intent(KrytenApp.getContext(), OutageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        KrytenApp.getContext().startActivity(intent);
    }

    public static void showLaunchActivityWithDisabledAppMessaging() {
        redirectToLaunchActivity(KrytenApp.getContext());
    }

    public static void launchWebViewForUri(Activity activity, String relativeUri) {
        // The relative URI is appended to the base URL as is, with no slash added between them.
        launchWebViewForUrl(activity, activity.getString(R.string.webBaseUrl) + relativeUri);
    }

    public static void launchWebViewForUrl(Context context, String url) {
        // Cookies are copied again on every launch, so the page sees the portal's current session
        // rather than one copied earlier.
        setNetflixCookiesInCookieManager(context.getString(R.string.webBaseUrl), KrytenApp.getPortalClient().getCookies());
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.INTENT_URL, url);
        start(context, intent);
    }

    /** Copies the portal session cookies to the web views, so website pages are signed in. */
    public static void setNetflixCookiesInCookieManager(String webBaseUrl, List<Cookie> cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        for (Cookie cookie : cookies) {
            // Each cookie is set for the base URL with only name, value and path=/. For example, a
            // cookie named a with value b becomes "a=b; path=/".
            cookieManager.setCookie(webBaseUrl, cookie.getName() + "=" + cookie.getValue() + "; path=/");
        }
        // flush writes the cookies to persistent storage now rather than at the web view's next
        // scheduled write.
        cookieManager.flush();
    }

    public static void clearCookies() {
        // Both cookie stores are cleared: the portal client's list and every web-view cookie. The
        // null callback means no completion is reported.
        KrytenApp.getPortalClient().setCookies(new java.util.ArrayList<>());
        CookieManager.getInstance().removeAllCookies(null);
    }

    /** Ends the portal session and goes back to the welcome screen. */
    public static void signOut(final Activity activity) {
        // done() runs on both success and error. Sign-out therefore clears local cookies, hides
        // the spinner and leaves the screen even if the server call fails.
        AccountManager.getInstance().logout(new PortalCallback<Void>() {
            @Override
            public void success(Void result) {
                done();
            }

            @Override
            public void error(PortalClientError error) {
                done();
            }

            private void done() {
                clearCookies();
                if (activity instanceof AppCompatActivity) {
                    hideLoadingSpinner((AppCompatActivity) activity);
                }
                redirectToLaunchActivity(activity);
                activity.finish();
            }
        });
    }

    public static Uri determineCSPhoneNumber(Context context) {
        // The config number overrides the number in the resource, and the result is prefixed with
        // "tel:" to form a dial URI.
        return Uri.parse("tel:" + config().getString("cs_phone_number", context.getString(R.string.cs_phone_number)));
    }

    public static void callCustomerService(Context context) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, determineCSPhoneNumber(context));
        try {
            start(context, intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No dialer to call customer service");
        }
    }

    /** Tells the portal which screen and OS this client runs on. */
    public static void reportScreenAndOs() {
        DisplayMetrics metrics = KrytenApp.getContext().getResources().getDisplayMetrics();
        Map<String, String> info = new HashMap<>();
        info.put("action", "screenAndOs");
        info.put("os", "Android " + Build.VERSION.RELEASE);
        // This reads as width×height@dpi. For example, a 1080 by 1920 screen at 420 dpi gives
        // "1080x1920@420".
        info.put("screen", metrics.widthPixels + "x" + metrics.heightPixels + "@" + metrics.densityDpi);
        // The report is fire-and-forget. Success is ignored and failure is only logged.
        AccountManager.getInstance().report(info, new PortalCallback<Void>() {
            @Override
            public void success(Void result) {
            }

            @Override
            public void error(PortalClientError error) {
                Log.d(TAG, "Could not report screen and OS");
            }
        });
    }

    public static void checkForAccountWarnings(AppCompatActivity activity) {
        Umas.getInstance().display(activity, KrytenCustomer.getInstance().getCustomerInfo());
    }

    public static void logToFirebaseCrashlytics(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public static float convertDpToPixel(float dp, Context context) {
        // The factor is densityDpi divided by 160. For example, 16 dp at 480 dpi gives 16 × 3 = 48
        // px.
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    // ---------------------------------------------------------------------------------------
    // Loading spinner
    // ---------------------------------------------------------------------------------------

    private static final float DEFAULT_OVERLAY_ALPHA = 0.5f;
    /**
     * The interval between checks of whether the screen has finished loading.
     */
    private static final long FINISHED_POLL_MILLIS = 100;

    public static void showLoadingSpinner(Activity activity, long delayMillis, boolean keepUntilHidden) {
        showLoadingSpinner(activity, delayMillis, DEFAULT_OVERLAY_ALPHA, keepUntilHidden);
    }

    /**
     * Covers the screen's spinner root with the spinner after the delay. Unless it is kept until
     * hidden, it goes away by itself once the screen reports that it has finished loading.
     */
    public static void showLoadingSpinner(final Activity activity, long delayMillis, float overlayAlpha, boolean keepUntilHidden) {
        if (activity == null) {
            return;
        }
        // The activity's own spinner root is used when it is a ViewGroup. Otherwise the spinner
        // falls back to the window's content view.
        View root = activity instanceof LoadingSpinnerActivity ? ((LoadingSpinnerActivity) activity).getSpinnerModalRootView() : null;
        if (!(root instanceof ViewGroup)) {
            root = activity.findViewById(android.R.id.content);
        }
        // Only one spinner is allowed per root, so a second show call while one is present does
        // nothing, including not changing its delay or alpha.
        if (!(root instanceof ViewGroup) || root.findViewById(R.id.loading_spinner_modal) != null) {
            return;
        }
        final LoadingSpinnerModal modal = addSpinner(activity, (ViewGroup) root, overlayAlpha, delayMillis);
        // Auto-removal applies only to LoadingSpinnerActivity screens when keepUntilHidden is
        // false. In every other case the caller has to hide the spinner.
        if (!keepUntilHidden && activity instanceof LoadingSpinnerActivity) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Polling stops once the spinner has been removed elsewhere, for example by
                    // hideLoadingSpinner, or once the activity is finishing or destroyed.
                    if (modal.getParent() == null || activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    if (((LoadingSpinnerActivity) activity).hasFinishedLoading()) {
                        ((ViewGroup) modal.getParent()).removeView(modal);
                    } else {
                        // The same runnable re-posts itself. A screen that finishes at 350 ms
                        // therefore loses its spinner on the check at 400 ms. Polling starts
                        // regardless of the show delay, so a screen that finishes before the delay
                        // has its spinner removed before it ever appears.
                        handler.postDelayed(this, FINISHED_POLL_MILLIS);
                    }
                }
            }, FINISHED_POLL_MILLIS);
        }
    }

    private static LoadingSpinnerModal addSpinner(Context context, ViewGroup container, float overlayAlpha, long delayMillis) {
        final LoadingSpinnerModal modal = (LoadingSpinnerModal) LayoutInflater.from(context)
                .inflate(R.layout.loading_spinner_modal, container, false);
        setModalOverlayAlpha(modal, overlayAlpha);
        // The modal is attached at once but stays undrawn until the delay passes. This lets the
        // one-per-container check see it immediately.
        modal.setVisibility(View.INVISIBLE);
        container.addView(modal);
        // Even a delay of 0 is posted, so the spinner appears on the next pass of the main loop
        // rather than within this call.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            modal.setVisibility(View.VISIBLE);
            startLoadingSpinner(modal);
        }, delayMillis);
        return modal;
    }

    public static void hideLoadingSpinner(AppCompatActivity activity) {
        if (activity == null) {
            return;
        }
        // Both the custom root and the content view are cleared, since a spinner may have been
        // added under either one.
        View root = activity instanceof LoadingSpinnerActivity ? ((LoadingSpinnerActivity) activity).getSpinnerModalRootView() : null;
        hideLoadingSpinnerInView(root);
        hideLoadingSpinnerInView(activity.findViewById(android.R.id.content));
    }

    public static void displayLoadingSpinnerInView(Activity activity, View container, float overlayAlpha, long delayMillis) {
        // This is the same one-per-container rule as showLoadingSpinner, but without any
        // auto-removal.
        if (container instanceof ViewGroup && container.findViewById(R.id.loading_spinner_modal) == null) {
            addSpinner(activity, (ViewGroup) container, overlayAlpha, delayMillis);
        }
    }

    public static void hideLoadingSpinnerInView(View container) {
        View modal;
        // The loop removes every spinner found under the container, not just the first. It stops
        // once none is left, and a null container is ignored.
        while (container != null && (modal = container.findViewById(R.id.loading_spinner_modal)) != null && modal.getParent() != null) {
            ((ViewGroup) modal.getParent()).removeView(modal);
        }
    }

    public static void setModalOverlayAlpha(LoadingSpinnerModal modal, float alpha) {
        modal.setOverlayAlpha(alpha);
    }

    public static void startLoadingSpinner(LoadingSpinnerModal modal) {
        modal.start();
    }
}
