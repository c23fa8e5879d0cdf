/*
 * Shows the error named in the launching intent as a dialog with a retry. On retry it repeats
 * MainActivity's check: the error screen again if the network is still down, otherwise Kryten's
 * authentication routing.
 */
package com.elmenix.kryten;

import android.content.Intent;
import android.os.Bundle;

import com.elmenix.kryten.global.AppError.Error;
import com.elmenix.kryten.global.Network;
import com.elmenix.kryten.global.activities.DvdAppCompatActivity;
import com.elmenix.kryten.global.dialogs.RetryCallback;
import com.elmenix.kryten.global.dialogs.Utils;
import com.elmenix.kryten.global.util.Kryten;

public class MainErrorActivity extends DvdAppCompatActivity implements RetryCallback {

    private static final String TAG = "MainErrorActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launch_error);
    }

    @Override
    protected void onStart() {
        super.onStart();

        final Bundle extras = getIntent().getExtras();

        // The dialog is raised in onStart, so it appears again each time the activity becomes
        // visible; an intent without the ERROR extra shows nothing.
        if (extras != null) {
            final String errorString = extras.getString(MainActivity.ERROR);
            if (errorString != null) {
                // Error.valueOf throws IllegalArgumentException unless the string exactly matches
                // a constant name, so senders must put Error.name().
                final Error error = Error.valueOf(errorString);
                Utils.showAlertDialog(getSupportFragmentManager(), error, this);
            }
        }
    }

    @Override
    public void onRetry() {
        if (!Network.isNetworkAvailable(getApplicationContext())) {
            // A failed retry launches this activity again with a fresh NetworkError extra.
            Intent errorIntent = new Intent(this, MainErrorActivity.class);
            errorIntent.putExtra(MainActivity.ERROR, Error.NetworkError.name());
            startActivity(errorIntent);
        }
        else {
            Kryten.checkIfAlreadyAuthenticated(this);
        }
    }
}
