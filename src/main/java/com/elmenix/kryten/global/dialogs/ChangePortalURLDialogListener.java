/*
 * Handles OK and Cancel from the portal URL dialog by authenticating the entered admin login and
 * password, and only after that succeeds does it check and apply the new portal URL.
 * onDialogPositiveClick reads the login, password and URL fields from the dialog by id and keeps
 * the URL and login in fields for the asynchronous callbacks. The success callback accepts the URL
 * only for the portal.example host or its subdomains over https, then sets it on the PortalClient
 * singleton and reinitializes it. Each callback outcome tries to show a snackbar on the host
 * activity and dismisses the dialog.
 */
package com.elmenix.kryten.global.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.elmenix.kryten.R;
import com.google.android.material.snackbar.Snackbar;
import com.netflix.portal.client.AuthManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClient;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.client.PortalClientException;

import java.util.Locale;

public class ChangePortalURLDialogListener implements DialogListener {
    protected static final String TAG = "ChangePortalDiaLogList";

    private String ldapLogin;

    private DialogFragment fragment;
    private String newPortalURL;

    @Override
    public void onDialogPositiveClick(DialogFragment fragment, RetryCallback callback) {
        this.fragment = fragment;

        TextView description = fragment.getDialog().findViewById(R.id.alert_description);
        CharSequence descriptionText = description.getText();

        EditText editText = fragment.getDialog().findViewById(R.id.adminLoginEditText);
        CharSequence loginText = editText.getText();

        EditText passwordText = fragment.getDialog().findViewById(R.id.adminPasswordEditText);

        EditText portalURLTextView = fragment.getDialog().findViewById(R.id.portalURLEditText);
        newPortalURL = portalURLTextView.getText().toString();

        if (editText != null) {
            // Kept in a field so the error callback can log and show the login.
            ldapLogin = loginText.toString();
        }

        try {
            AuthManager authManager = AuthManager.getInstance();
            authManager.ldapUserLogin(loginText.toString(), passwordText.getText().toString(), new PortalCallback<Void>() {
                @Override
                public void success(Void nil) {
                    String host = newPortalURL != null ? Uri.parse(newPortalURL).getHost() : null;
                    host = host != null ? host.toLowerCase(Locale.ROOT) : null;
                    if (host != null && (host.equals("portal.example") || host.endsWith(".portal.example")) && newPortalURL.startsWith("https://")) {
                        PortalClient instance = PortalClient.getInstance();

                        instance.setPortalURL(newPortalURL);
                        instance.reinitializeInstance();

                        showSnackBar(fragment, "Portal URL is changed successfully: " + newPortalURL, Snackbar.LENGTH_LONG);
                        // The snackbar is attached to the activity's content view, not to the
                        // dialog, so it stays visible after dismiss.
                        fragment.dismiss();
                    } else {
                        showSnackBar(fragment, "invalid portal new URL:" + newPortalURL, Snackbar.LENGTH_LONG);
                        fragment.dismiss();
                    }
                }

                @Override
                public void error(PortalClientError error) {
                    Log.e(TAG, "can not authenticate ldap user " + ldapLogin);

                    showSnackBar(fragment, "Can not authenticate ldap user " + ldapLogin + " error: " + error.getMessage(), Snackbar.LENGTH_LONG);

                    fragment.dismiss();
                }
            });
        } catch (PortalClientException e) {
            // Reached when ldapUserLogin throws instead of calling back. Unlike the callbacks,
            // this path does not dismiss the dialog.
            Log.e(TAG, "can not authenticate ldap user " + loginText);
            showSnackBar(fragment, "Can not authenticate ldap user " + loginText.toString() + " error: " + e.getMessage(), Snackbar.LENGTH_LONG);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Something went wrong trying to launch the /YourAccount link.");
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment fragment) {
        fragment.dismiss(); // nothing to do, close Dialog
    }

    /**
     * Returns null without showing anything when the fragment has no activity. Otherwise it
     * anchors the snackbar on the activity's android.R.id.content view, allows up to five lines so
     * long URLs and error messages are not cut short, and gives it a white background.
     */
    private Snackbar showSnackBar(DialogFragment fragment, String message, int duration) {
        if (fragment.getActivity() == null) {
            return null;
        }
        Context context = fragment.getActivity().getApplicationContext();

        View rootView = fragment.getActivity().getWindow().getDecorView();
        Snackbar snackBar = Snackbar.make(rootView.findViewById(android.R.id.content), message, duration);
        TextView textView = snackBar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);
        snackBar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        snackBar.show();

        return snackBar;
    }
}
