/*
 * Drives the sign-in screen. onCreate wires the email and password fields, the sign-in button and
 * the help links, and starts a background check of an internal health-check URL whose result
 * decides whether the masquerade and change-portal-URL links appear. attemptLogin validates the
 * form and, when the network is up, starts a UserLoginTask; that task calls AccountManager.login
 * on a background thread, optionally through the APIGuard header interceptor, and stores the
 * result in the KrytenCustomer singleton. The mAuthTask field is shared by the activity and the
 * task so that one login runs at a time. Success leads to a pending deep link or HomeActivity;
 * failure leads to an error dialog or the outage screen.
 */
package com.elmenix.kryten;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.apiguard3.APIGuard;
import com.elmenix.kryten.global.AppError;
import com.elmenix.kryten.global.AppError.Error;
import com.elmenix.kryten.global.KrytenApp;
import com.elmenix.kryten.global.KrytenCustomer;
import com.elmenix.kryten.global.Network;
import com.elmenix.kryten.global.activities.DvdAppCompatActivity;
import com.elmenix.kryten.global.dialogs.Utils;
import com.elmenix.kryten.global.notifications.NotificationsService;
import com.elmenix.kryten.global.util.Kryten;
import com.elmenix.kryten.global.util.Umas;
import com.netflix.portal.client.AccountManager;
import com.netflix.portal.client.PortalClientException;
import com.netflix.portal.model.auth.CustomerInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends DvdAppCompatActivity {

    private static final String TAG = "LoginActivity";

    /**
     * Single-element array passed to AccountManager.login when Kryten.isShapeEnabled() is true; it
     * holds the one ApiGuardInterceptor instance, created when this class is initialised, so every
     * login shares it.
     */
    private static final Interceptor[] APIGUARD_INTERCEPTORS = {ApiGuardInterceptor.getInstance()};

    // UI references.
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;

    private Button mShowHideButton;

    /**
     * Non-null while a login is in flight. attemptLogin returns early while it is set, and
     * UserLoginTask clears it in onPostExecute and onCancelled, so a second tap or enter press
     * cannot start a parallel login.
     */
    private UserLoginTask mAuthTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        KrytenApp.checkIfAppIsSupported(this);

        setContentView(R.layout.activity_login);
        final Toolbar toolbar = findViewById(R.id.launch_toolbar);
        setSupportActionBar(toolbar);

        setActionBarToShowLogo();

        // The check runs off the main thread, and its onPostExecute looks up the masquerade and
        // change-portal-URL views, so it depends on setContentView having already run.
        new CheckFirewallTask().execute();

        mShowHideButton = findViewById(R.id.show_hide_pass);
        // The show/hide toggle starts hidden; the focus listener below shows it while the password
        // field has focus and hides it when focus leaves.
        mShowHideButton.setVisibility(View.GONE);


        mEmailView = findViewById(R.id.email);

        // SRC_IN keeps the shape of the field's background drawable but paints it white; the
        // password field gets the same treatment.
        mEmailView.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        mPasswordView = findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // custom login action id or the enter key
                if (id == 12345 || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        mPasswordView.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        mPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mShowHideButton.setVisibility(View.VISIBLE);
                } else {
                    mShowHideButton.setVisibility(View.GONE);
                }
            }
        });

        Button mEmailSignInButton = findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        final TextView forgotCredentials = findViewById(R.id.forgot_credentials);
        forgotCredentials.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchWebBrowserWithUri(getResources().getText(R.string.forgot_credentials_uri).toString());
            }
        });

        final TextView callCustomerServiceTextView = findViewById(R.id.call_customer_support);
        // findViewById returns null when the layout has no such view; in that case the call link
        // is left alone.
        if (callCustomerServiceTextView != null) {
            // The call link is hidden on devices without telephony and when Kryten turns it off.
            // Otherwise a tap opens the dialer with the number filled in; ACTION_DIAL does not
            // place the call itself.
            boolean hasPhoneFeature = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            if (hasPhoneFeature) {
                boolean showCallCS = Kryten.shouldShowCallCustomerServiceOnLogin();
                if (showCallCS) {
                    final Uri phoneNumber = Kryten.determineCSPhoneNumber(this);
                    callCustomerServiceTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Any failure to start the dialer, such as no app handling
                            // ACTION_DIAL, is swallowed, so the tap does nothing instead of
                            // crashing.
                            try {
                                final Intent callIntent =  new Intent(Intent.ACTION_DIAL, phoneNumber);
                                startActivity(callIntent);
                            } catch (Exception ignore) {
                            }
                        }
                    });
                } else {
                    callCustomerServiceTextView.setVisibility(View.GONE);
                }
            } else {
                callCustomerServiceTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        // Re-entry guard: while a UserLoginTask is running, further attempts are ignored without
        // touching the form.
        if (mAuthTask != null) {
            return;
        }

        // The password is re-masked and the toggle label reset to "show" on every attempt, whether
        // or not validation then passes.
        if (mShowHideButton != null) {
            hidePassword((AppCompatButton) mShowHideButton);
        }

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        // Both fields are checked even after the first error so each can carry its own message.
        // The email check runs last, so it wins focus when both fail. Example: password "" with
        // email "user" marks both fields and focuses the email field.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_password_required));
            focusView = mPasswordView;
            cancel = true;
        } else if (!isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_email_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!isEmailValid(email)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            if (Network.isNetworkAvailable(getApplicationContext())) {
                // The spinner shown here is hidden again in UserLoginTask.onPostExecute or
                // onCancelled.
                showProgress(true);
                mAuthTask = new UserLoginTask(this, email, password);
                mAuthTask.execute((Void) null);
            } else {
                // Without a network no task is created, so mAuthTask stays null and the user can
                // try again at once.
                showProgress(false);
                Utils.showAlertDialog(getSupportFragmentManager(), Error.NetworkError);
            }
        }
    }

    private boolean isEmailValid(String email) {
        // Only looks for an '@' anywhere: "a@" passes and "user.example.com" fails.
        return email.contains("@");
    }

    private boolean isPasswordValid(String password) {
        // A length check only: "abc" (3 characters) fails and "abcd" passes.
        return password.length() >= 4;
    }

    /**
     * Shows or hides the loading spinner.
     */
    private void showProgress(final boolean show) {
        if (show) {
            Kryten.showLoadingSpinner(this, 50, 0.7f, false);
        } else {
            Kryten.hideLoadingSpinner(this);
        }
    }

    /**
     * Takes a View, as a click handler does. The button's own text holds the toggle state: when it
     * reads "show", masking is removed and the label becomes "hide"; any other text restores
     * masking and sets the label back to "show".
     */
    public void showHidePassword(View v) {
        if (v instanceof AppCompatButton) {
            AppCompatButton button = (AppCompatButton) v;
            if (button.getText().equals(getString(R.string.show))) {
                // The transformation is swapped only when the field has text, but the label flips
                // in either case.
                if (mPasswordView.length() > 0) {
                    mPasswordView.setTransformationMethod(null);
                }
                button.setText(getString(R.string.hide));
            } else {
                if (mPasswordView.length() > 0) {
                    mPasswordView.setTransformationMethod(new PasswordTransformationMethod());
                }
                button.setText(getString(R.string.show));
            }
            // Puts the cursor after the last character once the display mode has changed.
            mPasswordView.setSelection(mPasswordView.length());
        }
    }

    /**
     * Masks and resets the label unconditionally, unlike showHidePassword, which skips the
     * transformation for an empty field.
     */
    private void hidePassword(AppCompatButton button) {
        mPasswordView.setTransformationMethod(new PasswordTransformationMethod());
        button.setText(getString(R.string.show));
    }

    /**
     * Returns the first non-loopback IPv4 address of this device, or null if there is none.
     */
    private String getLocalIpAddress() {
        try {
            // Walks each interface and each of its addresses in enumeration order and returns the
            // first IPv4 address that is not loopback. IPv6 addresses are skipped. The result is
            // used only in the masquerade analytics event and its log line.
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Reached when no address matches or when the enumeration threw a SocketException.
        return null;
    }

    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    private class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String mEmail;
        private final String mPassword;
        /**
         * The outer activity; its intent is read in onPostExecute, and it is passed to Umas after
         * a successful login.
         */
        private final LoginActivity mActivity;
        /**
         * Set by doInBackground on each failure path; onPostExecute reads it to choose between the
         * dialog and the outage screen, and to label the analytics event.
         */
        private AppError.Error error;

        UserLoginTask(LoginActivity activity, String email, String password) {
            mActivity = activity;
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The login blocks on this background thread. When isShapeEnabled() is true, the
                // client's requests pass through APIGUARD_INTERCEPTORS and carry the generated
                // headers.
                final CustomerInfo customerInfo = Kryten.isShapeEnabled() ?
                        AccountManager.getInstance().login(mEmail, mPassword, APIGUARD_INTERCEPTORS) :
                        AccountManager.getInstance().login(mEmail, mPassword);
                // Customer info is stored before the later steps. If analytics, Umas or push
                // registration then throws, the generic Exception branch reports OperationFailed,
                // but the info stays set.
                KrytenCustomer.getInstance().setCustomerInfo(customerInfo);
                if (Kryten.isGoogleAnalyticsAnswersEnabled()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("method", "login");
                    bundle.putString("success", "true");
                    mFirebaseAnalytics.logEvent("login", bundle);
                }
                Umas.getInstance().resetHasSeenUma(mActivity);
                Log.d(TAG, "Signed in successfully, got customer info and set in KrytenCustomer");

                NotificationsService.sendRegistrationToServer();
            } catch (PortalClientException.TooManyRequests e) {
                Log.d(TAG, "Authentication Error: Too many requests.");
                error = Error.TooManyRequests;
                return false;
            } catch (PortalClientException.AuthError e) {
                Log.d(TAG, "Authentication Error: Invalid username or password.");
                error = Error.InvalidPassword;
                return false;
            } catch (PortalClientException.NotAllowed e) {
                Log.d(TAG, "Not Allowed: Failed to connect to DVD.");
                error = Error.Forbidden;
                return false;
            } catch (PortalClientException.ClientOutdated e) {
                Log.d(TAG, "ClientOutdated: Failed to connect to DVD.");
                error = Error.OutdatedVersion;
                return false;
            } catch (PortalClientException.InvalidParameter e) {
                Log.d(TAG, "Invalid Parameter: Failed to connect to DVD.");
                error = Error.OutdatedVersion;
                return false;
            } catch (PortalClientException.ServerDownError e) {
                Log.d(TAG, "Server down: Probable outage in effect");
                error = Error.ServerDown;
                return false;
            } catch (PortalClientException.CommunicationsError e) {
                Log.d(TAG, "Cannot reach dvd");
                error = Error.CommError;
                return false;
            } catch (PortalClientException e) {
                Log.d(TAG, "Network Error: Failed to connect to DVD. Please check your device's network connection.");
                error = Error.InternalError;
                return false;
            } catch (Exception e) {
                Log.d(TAG, "Error authenticating, probably bad credentials", e);
                error = Error.OperationFailed;
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first, so a new attempt is possible whatever the outcome, including the
            // early return on the deep-link path.
            mAuthTask = null;
            showProgress(false);

            if (success) {
                // Copies the portal client's cookies into the cookie manager under the webBaseUrl
                // string resource.
                Kryten.setNetflixCookiesInCookieManager(getString(R.string.webBaseUrl), KrytenApp.getPortalClient().getCookies());
                Kryten.reportScreenAndOs();
                final Intent incomingIntent = mActivity.getIntent();
                final Bundle extras = incomingIntent.getExtras();
                // A deep link captured before sign-in arrives as the DEEP_LINK_URI_EXTRA string.
                // It is written back as the intent's data and passed to
                // Kryten.handleIncomingDeepLinks, and on that path this activity is not finished
                // here.
                if (extras != null) {
                    String deepLinkUri = extras.getString(Kryten.DEEP_LINK_URI_EXTRA);
                    if (deepLinkUri != null) {
                        incomingIntent.setData(Uri.parse(deepLinkUri));
                        Kryten.handleIncomingDeepLinks(mActivity, incomingIntent);
                        return;
                    }
                }

                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                // NEW_TASK with CLEAR_TASK empties the current task before HomeActivity starts, so
                // Back from home does not return here; finish() ends this activity as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                // ServerDown opens the outage screen instead of a dialog. Every other error goes
                // to an alert, and when analytics is enabled it is logged with its enum name as
                // "content".
                if (error != null) {
                    showProgress(false);
                    if (Kryten.isGoogleAnalyticsAnswersEnabled()) {
                        Bundle params = new Bundle();
                        params.putString("method", "login");
                        params.putString("success", "false");
                        params.putString("content", error.name());
                        mFirebaseAnalytics.logEvent("login", params);
                    }

                    if (error == Error.ServerDown) {
                        Kryten.showOutageActivity();
                    } else {
                        Utils.showAlertDialog(getSupportFragmentManager(), error);
                    }
                }

                // Focus goes back to the password field after any failure.
                mPasswordView.requestFocus();
            }
        }

        @Override
        protected void onCancelled() {
            // The same cleanup as onPostExecute, so a cancelled task does not leave logins blocked
            // or the spinner showing.
            mAuthTask = null;
            showProgress(false);
        }
    }

    private class CheckFirewallTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            HttpURLConnection urlConnection = null;

            // attempt to reach the internal server's health check
            try {
                String url = "https://" + getResources().getString(R.string.internalDNSHost) + "/admin/healthcheck";
                URL urlObj = new URL(url);
                urlConnection = (HttpURLConnection) urlObj.openConnection();
                int responseCode = urlConnection.getResponseCode();
                Log.d(TAG, "check internal server" + url + " responseCode=" + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK){
                    result = true;
                } else {
                    result = false;
                }
            } catch (Throwable t) {
                Log.d(TAG, t.toString());
                result = false;
            } finally {
                // disconnect sits in finally, so the connection is released on success and on
                // failure alike.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            final TextView masqueradeTextView = findViewById(R.id.masquerade);
            final TextView changePortalUrlTextView = findViewById(R.id.change_portal_url);

            // On true, the masquerade link is shown and opens the masquerade dialog; the
            // change-portal-URL link additionally requires a non-production release. On false,
            // both links are hidden.
            if (success) {
                if (Kryten.isGoogleAnalyticsAnswersEnabled()) {
                    Bundle params = new Bundle();
                    params.putString("productionRelease", Boolean.toString(Kryten.isProductionRelease()));
                    // getLocalIpAddress can return null here when the device has no non-loopback
                    // IPv4 address.
                    params.putString("localIp", getLocalIpAddress());
                    mFirebaseAnalytics.logEvent("masqueradeCheck", params);
                }

                Log.d(TAG, "Masquerade: running inside firewall; internal host lookup=" + success + "; productionRelease=" + Kryten.isProductionRelease() + "; localId=" + getLocalIpAddress());

                if (masqueradeTextView != null) {
                    masqueradeTextView.setVisibility(View.VISIBLE);
                    masqueradeTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.masqueradeAlertDialog(getSupportFragmentManager());
                        }
                    });
                }

            } else {
                Log.d(TAG, "Masquerade: running outside of firewall");
                masqueradeTextView.setVisibility(View.GONE);
            }

            if (success && !Kryten.isProductionRelease()) {
                Log.d(TAG, "Change portal url: TEST version running inside firewall; internal host lookup success=" + success);
                if (changePortalUrlTextView != null) {
                    changePortalUrlTextView.setVisibility(View.VISIBLE);
                    changePortalUrlTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.changePortalUrlAlertDialog(getSupportFragmentManager());
                        }
                    });
                }

            } else {
                Log.d(TAG, "Change portal url: running outside of firewall");
                changePortalUrlTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * OkHttp interceptor that rebuilds each request with APIGuard-generated headers added after
     * the original ones, forwards it, then passes the response status and headers to APIGuard for
     * analysis before returning the response unchanged.
     */
    private static class ApiGuardInterceptor implements Interceptor {
        /**
         * Created eagerly. The class keeps no per-request fields, so one instance serves every
         * login call.
         */
        private static ApiGuardInterceptor instance = new ApiGuardInterceptor();

        public static ApiGuardInterceptor getInstance() {
            return instance;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Log.d(TAG, "ApiGuard: generating request headers for url=" + request.url().toString());
            // Headers are generated with the method fixed to "POST" and a null body argument,
            // whatever request.method() is; the original headers go in as a multimap.
            Map<String, String> headers = APIGuard.getSharedInstance().generateHeaders(request.url().toString(),
                    "POST", request.headers().toMultimap(), null);

            Log.d(TAG, "ApiGuard: creating new Request builder");
            // Build new request
            Request.Builder builder = new Request.Builder()
                    .url(request.url())
                    .method(request.method(), request.body());

            Log.d(TAG, "ApiGuard: adding original request headers to new Request builder (ApiGuard generated headers count=" + headers.size() + ")");
            // Original headers are copied before the generated ones. addHeader appends instead of
            // replacing, so a name present in both sets ends up with both values.
            addOriginalHeaders(request, builder);

            for (String key : headers.keySet()) {
                String value = headers.get(key);
                // Null values are skipped because OkHttp's addHeader does not accept a null value.
                if (value != null) {
                    builder.addHeader(key, value);
                    Log.d(TAG, "ApiGuard: added ApiGuard-generated header to new request; key=" + key);
                }
            }

            Request newRequest = builder.build();
            Log.d(TAG, "ApiGuard: new request with new headers:\n" + newRequest.headers().names().toString());
            Log.d(TAG, "ApiGuard: making request " + newRequest.toString());

            Response response = chain.proceed(newRequest);
            Log.d(TAG, "ApiGuard: analyzing response from " + newRequest.url().toString());

            // analyzeResponse receives the rebuilt request's URL, the response headers, a null
            // body and the status code; the response object itself is not changed.
            APIGuard.getSharedInstance().analyzeResponse(newRequest.url().toString(), response.headers().toMultimap(),
                    null, response.code());

            Map<String, List<String>> responseHeaders = response.headers().toMultimap();
            for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
                Log.d(TAG, "ApiGuard: response header: " + header.getKey());
            }

            Log.d(TAG, "ApiGuard interceptor returning response: " + response.toString());

            return response;
        }

        private void addOriginalHeaders(Request original, Request.Builder builder) {
            Map<String, List<String>> originalHeaders = original.headers().toMultimap();
            // With no original headers the builder is left as created.
            if (originalHeaders.isEmpty()) {
                return;
            }

            Iterator<String> keyIterator = originalHeaders.keySet().iterator();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                List<String> values = originalHeaders.get(key);
                // A header name with no values adds nothing.
                if (values == null || values.isEmpty()) {
                    continue;
                }

                for (String value : values) {
                    Log.d(TAG, "ApiGuard: addOriginalHeaders: adding header to new Request builder; name=" + key);
                    builder.addHeader(key, value);
                }
            }
        }
    }

}
