/*
 * Carries out a masquerade request from the MasqueradeDialogFragment form and restarts the app as
 * the chosen customer. onDialogPositiveClick copies the form fields into instance fields and
 * rejects the request when both email and id are empty. It then calls AccountManager.masquerade by
 * email or, failing that, by the id parsed as a long. On success the callback hides the keyboard,
 * dismisses the dialog, shows a snackbar and hands over cookies. Two seconds later,
 * startHomeActivity stores the customer and relaunches HomeActivity in a fresh task. Failures end
 * in a snackbar.
 */
package com.elmenix.kryten.global.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.elmenix.kryten.HomeActivity;
import com.elmenix.kryten.R;
import com.elmenix.kryten.global.KrytenApp;
import com.elmenix.kryten.global.KrytenCustomer;
import com.elmenix.kryten.global.activities.DvdAppCompatActivity;
import com.elmenix.kryten.global.util.Kryten;
import com.elmenix.kryten.global.util.Umas;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.netflix.portal.client.AccountManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.client.PortalClientException;
import com.netflix.portal.model.auth.CustomerInfo;

public class MasqueradeDialogListener implements DialogListener {
    protected static final String TAG = "MasqueradeDialogListene";

    /**
     * These fields are copied from the dialog and fragment on every positive click so the
     * asynchronous callbacks, showError, showSnackBar and startHomeActivity can reach them. A
     * later click overwrites the values.
     */
    private EditText customerIdText;
    private EditText customerEmailText;
    private DialogFragment fragment;
    private String adminLogin;
    private String adminPassword;
    private String customerEmail;
    private String customerId;
    private Activity activity;

    @Override
    public void onDialogPositiveClick(final DialogFragment dialogFragment, RetryCallback callback) {
        // activity has to be stored first because showSnackBar dereferences it, including on the
        // early rejection paths below.
        activity = dialogFragment.getActivity();
        fragment = dialogFragment;

        EditText adminLoginText = dialogFragment.getDialog().findViewById(R.id.adminLoginEditText);
        adminLogin = adminLoginText.getText().toString();

        EditText adminPasswordText = dialogFragment.getDialog().findViewById(R.id.adminPasswordEditText);
        adminPassword = adminPasswordText.getText().toString();

        customerEmailText = dialogFragment.getDialog().findViewById(R.id.customerEmailEditText);
        customerEmail = customerEmailText.getText().toString();

        customerIdText = dialogFragment.getDialog().findViewById(R.id.customerIdEditText);
        customerId = customerIdText.getText().toString();

        try {
            // For example, an empty email and an empty id are rejected here with a snackbar and
            // the dialog closed. An empty email with id 42 falls through to the id branch.
            if (customerEmail==null) {
                showSnackBar("Invalid customer email or CID.", Snackbar.LENGTH_LONG);
                fragment.dismiss();
                return;
            } else {
                if (customerEmail.length() == 0) {
                    if (customerId==null || customerId.length()==0) {
                        showSnackBar("Invalid customer email or CID.", Snackbar.LENGTH_LONG);
                        fragment.dismiss();
                        return;
                    }
                }
            }


            // The email takes precedence: when both fields are filled, only the email is sent and
            // the id is ignored.
            if (customerEmail!=null && customerEmail.length()>0) {
                Log.d(TAG, "before calling masquerade...");
                AccountManager.getInstance().masquerade(customerEmail, adminLogin, adminPassword, new PortalCallback<CustomerInfo>() {

                    @Override
                    public void success(final CustomerInfo customerInfo) {
                        Log.e(TAG, "Masquerade to customer " + customerEmail);

                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden through the email field's window token, which any
                        // view in the dialog window shares.
                        imm.hideSoftInputFromWindow(customerEmailText.getWindowToken(), 0);

                        // The snackbar is attached to the activity's content view rather than the
                        // dialog, so it outlives this dismiss.
                        fragment.dismiss();

                        showSnackBar("Masquerade to: " + customerEmail + " successfully.",Snackbar.LENGTH_LONG);

                        // Passes the portal client's cookies and the webBaseUrl string resource to
                        // Kryten's cookie helper before the relaunch.
                        Kryten.setNetflixCookiesInCookieManager(dialogFragment.getString(R.string.webBaseUrl), KrytenApp.getPortalClient().getCookies());

                        // use a delay handler to wait a short time for the snackbar to show
                        Handler delayHandler = new Handler();

                        // new Handler() binds to the calling thread's Looper, so this callback has
                        // to run on a thread that has one. startHomeActivity runs 2000 ms later,
                        // giving the LENGTH_LONG snackbar time to appear.
                        delayHandler.postDelayed(() -> startHomeActivity(customerInfo), 2000);   // 2-second delay
                    }

                    @Override
                    public void error(PortalClientError error) {
                        Log.e(TAG, "Can not masquerade to customer " + customerEmail + "\t " + error.getMessage());

                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(customerEmailText.getWindowToken(), 0);

                        fragment.dismiss();

                        showError(error);
                    }
                });
            } else {
                // Only reached with an empty email, so the id is the sole identifier.
                if (customerId!=null && customerId.length()>0) {
                    // isDigitsOnly rejects signs and spaces, for example "-5" or "12 3". A digit
                    // string beyond Long.MAX_VALUE (more than 19 digits) still reaches parseLong,
                    // whose NumberFormatException is caught below.
                    if (!TextUtils.isDigitsOnly(customerId)) {
                       InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                       imm.hideSoftInputFromWindow(customerEmailText.getWindowToken(),0);
                       fragment.dismiss();

                       showSnackBar("Can not masquerade: invalid customer id: " + customerId,Snackbar.LENGTH_LONG);

                       return;
                    } else {
                        // Success and error handling match the email branch, but logs and messages
                        // are keyed by the numeric id.
                        AccountManager.getInstance().masquerade(Long.parseLong(customerId), adminLogin, adminPassword, new PortalCallback<CustomerInfo>() {
                            @Override
                            public void success(final CustomerInfo customerInfo) {
                                Log.e(TAG, "Masquerade to customer " + customerId);

                                fragment.dismiss();

                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(customerIdText.getWindowToken(), 0);

                                Kryten.setNetflixCookiesInCookieManager(dialogFragment.getString(R.string.webBaseUrl), KrytenApp.getPortalClient().getCookies());

                                showSnackBar("Masquerade to " + customerId + " successfully.",Snackbar.LENGTH_LONG);

                                // use a delay handler to wait a short time for the snackbar to show
                                Handler delayHandler = new Handler();

                                delayHandler.postDelayed(() -> startHomeActivity(customerInfo), 2000);   // 2-second delay
                            }

                            @Override
                            public void error(PortalClientError error) {
                                Log.e(TAG, "Can not masquerade to customer " + customerId + "\t " + error);

                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(customerEmailText.getWindowToken(), 0);

                                fragment.dismiss();

                                showError(error);
                            }
                        });
                    }
                }
            }
        } catch (PortalClientException e) {
            // Reached when masquerade throws instead of calling back. The dialog is left open on
            // this path, unlike the others.
            Log.e(TAG, "can not authenticate ldap user " + adminLogin);
            showSnackBar("Can not authenticate ldap user " +  adminLogin + " error: " + e.getMessage(), Snackbar.LENGTH_LONG);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Something went wrong trying to launch the /YourAccount link.");
        } catch (NumberFormatException e) {
            // Closes the dialog so this outcome matches the non-digit rejection above.
            fragment.dismiss();
            showSnackBar("Can not masquerade: invalid customer id: " + customerId, Snackbar.LENGTH_LONG);
        }
    }

    /**
     * A GONE error gets a fixed message. Any other error names the customer by the same rule as
     * the request: the email when non-empty, otherwise the id.
     */
    private void showError(PortalClientError error) {
        if (PortalClientError.Type.GONE == error.getType()) {
            showSnackBar("Can not masquerade: this feature is no longer available. ", Snackbar.LENGTH_LONG);
        } else {
            showSnackBar("Can not masquerade to customer " + (customerEmail.length() > 0 ? customerEmail : customerId) + " error: " + error.getMessage(),Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Stores the customer info in the KrytenCustomer singleton first, so it is already set when
     * HomeActivity starts.
     */
    private void startHomeActivity(CustomerInfo customerInfo) {
        KrytenCustomer.getInstance().setCustomerInfo(customerInfo);

        // Send login event to Firebase Analytics when enabled
        if (Kryten.isGoogleAnalyticsAnswersEnabled()) {
            // Casts the host to DvdAppCompatActivity, so the dialog has to be shown from such an
            // activity whenever analytics is enabled. The event is skipped if no analytics
            // instance is returned.
            FirebaseAnalytics firebaseAnalytics = ((DvdAppCompatActivity) activity).getFirebaseAnalyticsInstance();
            if (firebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.METHOD, "masquerade");
                params.putString(FirebaseAnalytics.Param.SUCCESS, "true");

                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params);
            }
        }

        // This cast also requires an AppCompatActivity host.
        Umas.getInstance().resetHasSeenUma((AppCompatActivity) activity);

        final Intent intent = new Intent(activity.getApplicationContext(), HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the existing task, so HomeActivity becomes its
        // root and Back cannot return to earlier screens. finish then closes the current activity
        // as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment fragment) {
        fragment.dismiss(); // nothing to do, close Dialog
    }

    /**
     * There is no null check here, so activity must already have been stored by
     * onDialogPositiveClick. Long messages wrap to five lines on a white background.
     */
    private Snackbar showSnackBar(String message, int duration) {
        View rootView = activity.getWindow().getDecorView();
        Snackbar snackBar = Snackbar.make(rootView.findViewById(android.R.id.content), message, duration);
        TextView textView = snackBar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);
        snackBar.getView().setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.white));
        snackBar.show();

        return snackBar;
    }
}
