/*
 * Hosts the web signup flow in a WebView and turns page events into app state: which menu shows,
 * the loading spinner, analytics checkout steps and portal-client authentication from the page's
 * cookies. onCreate clears cookies, configures the WebView (which registers a JavaScript bridge
 * and loads the plans page) and shows the spinner. After that, WebViewClient callbacks and bridge
 * methods called by page script drive the flow. Page starts show the spinner again and page
 * finishes hide it. A confirmation page or an active-member response copies the auth cookies into
 * the portal client.
 */
package com.elmenix.kryten;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.elmenix.kryten.global.DvdWebViewClient;
import com.elmenix.kryten.global.KrytenApp;
import com.elmenix.kryten.global.activities.DvdAppCompatActivity;
import com.elmenix.kryten.global.activities.LoadingSpinnerActivity;
import com.elmenix.kryten.global.util.Kryten;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class SignupActivity extends DvdAppCompatActivity implements LoadingSpinnerActivity {

    private final static String TAG = "SignupActivity";

    // Options menu will always default to sign in
    private boolean shouldShowSignInOptionsMenu = true;
    /**
     * When both flags are false, onCreateOptionsMenu inflates nothing. The sign-in flag is checked
     * first, so it wins if both are ever true.
     */
    private boolean shouldShowSignOutOptionsMenu = false;

    private WebView webview;

    // Set once a page in the webview has finished loading
    private boolean hasFinishedLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // Set action bar with logo
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setActionBarToShowLogo();

        Kryten.clearCookies();

        webview = findViewById(R.id.webview);
        configureWebView();
        showLoadingSpinner();
    }

    @Override
    public void onBackPressed() {
        // check if we can go back in the webview
        if (webview != null && webview.canGoBack()){
            webview.goBack();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (shouldShowSignInOptionsMenu) {
            getMenuInflater().inflate(R.menu.sign_in_menu_items, menu);
        } else if (shouldShowSignOutOptionsMenu) {
            getMenuInflater().inflate(R.menu.sign_out_menu_items, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A tap is handled here only while optionsItemClicked is false, and that tap sets the
        // flag. While the flag stays set, every later tap goes straight to the superclass.
        if (!optionsItemClicked) {
            optionsItemClicked = true;
        } else {
            return super.onOptionsItemSelected(item);
        }

        int id = item.getItemId();
        if (id == R.id.sign_in) {
            Log.d(TAG, "Sign in tapped, taking to LoginActivity");
            startActivity(LaunchActivity.getLoginActivityIntent(this));
            return true;
        }

        if (id == R.id.sign_out) {
            Log.d(TAG, "Sign out tapped, taking to LaunchActivity");
            Kryten.redirectToLaunchActivity(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void configureWebView() {

        // Web contents debugging is switched on only for non-production builds. It is a static
        // setting, so it applies to every WebView in the process.
        if (!Kryten.isProductionRelease()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (webview != null) {

            // Turns off form-data saving and clears anything stored earlier, so the signup fields
            // start without stored entries.
            webview.getSettings().setSaveFormData(false);
            webview.clearFormData();
            // Exposes JavaScriptObject to page script as androidCallback. It is added before
            // loadUrl because an interface becomes visible only to pages loaded after it is added.
            webview.addJavascriptInterface(new JavaScriptObject(), "androidCallback");
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setUseWideViewPort(true);
            webview.getSettings().setDomStorageEnabled(true);

            // Every page start shows the spinner and every finish hides it, so the spinner covers
            // each navigation inside the flow.
            webview.setWebViewClient(new DvdWebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // A new page started, means we have to make sure the loading spinner is still on.
                    SignupActivity.this.showLoadingSpinner();
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void handleUrlError(String failingUrl) {
                    super.handleUrlError(failingUrl);
                    // A URL error ends the whole signup activity, after the base client has
                    // handled it.
                    SignupActivity.this.finish();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Set when the first page finishes and never cleared here, so
                    // hasFinishedLoading stays true through later navigations.
                    SignupActivity.this.hasFinishedLoading = true;

                    SignupActivity.this.hideLoadingSpinner();

                    // This is a substring match, so the confirmation path is recognised with any
                    // host or query string.
                    if (url.contains("/Subscribe/Signup/Confirmation")) {
                        Log.i(TAG, "didConfirmAccount");

                        // With both flags false, the invalidated menu is rebuilt empty, which
                        // removes both sign-in and sign-out.
                        SignupActivity.this.shouldShowSignInOptionsMenu = false;
                        SignupActivity.this.shouldShowSignOutOptionsMenu = false;
                        SignupActivity.this.invalidateOptionsMenu();

                        // Authenticate with the cookies we now have
                        SignupActivity.this.setNetflixCookiesForApp(url);

                        // Analytics for a successful signup
                        if (Kryten.isGoogleAnalyticsAnswersEnabled()) {
                            // Logs sign_up with step 6 and completed, then CompletedSignup with
                            // fixed values. The bundle is cleared between the two events so no
                            // keys carry over.
                            Bundle params = new Bundle();
                            params.putString("CheckoutStep", String.valueOf(SignupActivity.this.getCheckoutStepNumber("confirmation")));
                            params.putString("completed", "true");
                            SignupActivity.this.mFirebaseAnalytics.logEvent("sign_up", params);

                            params.clear();
                            params.putString("currency", Currency.getInstance("USD").getCurrencyCode());
                            params.putString("price", "25");
                            params.putString("item_name", "subscription");
                            params.putString("success", "true");
                            SignupActivity.this.mFirebaseAnalytics.logEvent("CompletedSignup", params);
                        }

                        // Records step 6 as an add_to_cart event. logCheckoutStep checks the
                        // analytics flag itself.
                        SignupActivity.this.logCheckoutStep("confirmation");
                    }
                }
            });

            // Built from the webBaseUrl string resource plus the plans path, with the android
            // source and client query parameters.
            final String url = getString(R.string.webBaseUrl) + "/Plans?dsrc=android&client=android";
            Log.d(TAG, "Will load url in webview: " + url);
            webview.loadUrl(url);

            // initial steps
            logCheckoutStep("start");
        }
    }

    /**
     * Maps this activity's step names to 1 through 6 in flow order. For example, "address" gives
     * 4. Any name not listed, including one with different case or spacing, gives 0.
     */
    private int getCheckoutStepNumber(String step) {
        // Maps a checkout step name to its number; unknown steps are 0
        int step_num = 0;
        switch (step) {
            case "start":
                step_num = 1;
                break;
            case "select plan":
                step_num = 2;
                break;
            case "register":
                step_num = 3;
                break;
            case "address":
                step_num = 4;
                break;
            case "payment":
                step_num = 5;
                break;
            case "confirmation":
                step_num = 6;
                break;
        }

        return step_num;
    }

    /**
     * Each step is sent as an add_to_cart event. For example, "payment" sends CheckoutStep "5" and
     * checkout_step_name "payment". Nothing is sent while analytics is disabled.
     */
    private void logCheckoutStep(String event) {

        if (Kryten.isGoogleAnalyticsAnswersEnabled()) {
            Bundle params = new Bundle();
            params.putString("CheckoutStep", String.valueOf(getCheckoutStepNumber(event)));
            params.putString("checkout_step_name", event);
            mFirebaseAnalytics.logEvent("add_to_cart", params);
        }
    }

    private void showLoadingSpinner() {
        final boolean hideWhenLoadingFinished = false;
        Kryten.showLoadingSpinner(this, 100L, 0.50f, hideWhenLoadingFinished);
    }

    private boolean isTermsOfUseOrPrivacyPolicyUrl(String url) {

        // These are prefix matches, so any path or query after either legal-page prefix also
        // counts.
        return ((url.startsWith("https://help.example/legal/termsofuse")) ||
                (url.startsWith("https://help.example/legal/privacy")));
    }

    private List<String> getNetflixCookies(String allCookies) {
        Log.d(TAG, "Cookie string received");
        // Pulls out the auth cookies we need from the overall cookie string
        // that CookieManager.getCookie() returns
        List<String> netflixCookieKeys = new ArrayList<>();
        // Names are exact and case-sensitive, so a trimmed key is kept only if it equals one of
        // these four.
        netflixCookieKeys.add("NetflixId");
        netflixCookieKeys.add("NetflixIdTest");
        netflixCookieKeys.add("SecureNetflixId");
        netflixCookieKeys.add("SecureNetflixIdTest");

        List<String> netflixCookies = new ArrayList<>();
        // Splits on ';', then splits each piece on the first '=' only, so values that contain '='
        // stay whole. Pieces without '=' are skipped. For "a=1; K=x=y", with K a listed key, "
        // K=x=y" is kept with its leading space, because only the key is trimmed.
        String[] cookies = allCookies.split(";");
        for (String cookie : cookies) {
            String[] cookieParts = cookie.split("=", 2);
            if (cookieParts.length == 2) {
                String key = cookieParts[0].trim();
                if (netflixCookieKeys.contains(key)) {
                    netflixCookies.add(cookie);
                }
            }
        }
        return netflixCookies;
    }

    private void setNetflixCookiesForApp(final String url) {
        // Grab the cookies for the url and hand them to the portal client
        String cookieStr = CookieManager.getInstance().getCookie(url);
        List<String> netflixCookies = getNetflixCookies(cookieStr);
        // If handing the cookies to the portal client fails, the error is logged and swallowed, so
        // the page callback that called this continues.
        try {
            KrytenApp.getPortalClient().setCookies(netflixCookies);
            Log.d(TAG, "Auth'd via cookies successfully");
        } catch (Exception e) {
            Log.e(TAG, "Could not set auth cookies on portal client", e);
        }
    }

    public boolean hasFinishedLoading() {
        return hasFinishedLoading;
    }

    public View getSpinnerModalRootView() {
        return findViewById(R.id.webview_container);
    }

    /* ******************************************************************************************************************************************************************** */
    /* *****************************************************************  JAVASCRIPT BRIDGE METHODS   ***************************************************************** */
    /* ******************************************************************************************************************************************************************** */

    class JavaScriptObject {

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void handleRegistrationSuccess() {

            // Unlike handleRegistrationResponse, this starts the authentication check without
            // first copying cookies into the portal client.
            Log.d(TAG, "handleRegistrationSuccess");
            doAuthentication();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void didSubmitForm() {

            hideKeyboard();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void didRegisterAccount() {

            Log.d(TAG, "didRegisterAccount");
            showSignOutOptionsMenu();
            logCheckoutStep("register");
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void handleRegistrationResponse(final String regStatus, final String url) {

            Log.d(TAG, "handleRegResponse");
            // Only the exact status "ACTIVE_MEMBER" acts, and any other status is ignored. Cookies
            // for the given URL are copied before doAuthentication is called.
            if (regStatus.equals("ACTIVE_MEMBER")) {
                Log.d(TAG, "Customer is already an active member, sending to MemberHome in the app");
                setNetflixCookiesForApp(url);
                doAuthentication();
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void didSelectPlan(String planType) {

            if (Kryten.isGoogleAnalyticsAnswersEnabled()) {
                Log.d(TAG, "didSelectPlan: " + planType);
                logCheckoutStep("select plan");
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void didStartCheckout() {

            if (Kryten.isGoogleAnalyticsAnswersEnabled()) {
                Log.d(TAG, "didStartCheckout");
                logCheckoutStep("payment");
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void didSetAddress() {

            if (Kryten.isGoogleAnalyticsAnswersEnabled()) {
                Log.d(TAG, "didSetAddress");
                logCheckoutStep("address");
            }
        }
    }

    @SuppressWarnings("unused")
    public void hideKeyboard() {

        Log.d(TAG, "hideKeyboard");
        if (webview != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(webview.getWindowToken(), 0);
            }
        }
    }

    @SuppressWarnings("unused")
    public void doAuthentication() {

        Log.d(TAG, "doAuthentication");
        Kryten.checkIfAlreadyAuthenticated(SignupActivity.this);
    }

    @SuppressWarnings("unused")
    public void showSignOutOptionsMenu() {

        Log.d(TAG, "showSignOutOptionsMenu");
        // Invalidating makes onCreateOptionsMenu run again, and it now inflates the sign-out menu.
        shouldShowSignInOptionsMenu = false;
        shouldShowSignOutOptionsMenu = true;
        invalidateOptionsMenu();
    }
}
