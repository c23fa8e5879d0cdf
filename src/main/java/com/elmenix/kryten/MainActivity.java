/*
 * Launch screen. On each resume it either opens MainErrorActivity with a NetworkError code when no
 * network is available, or passes control to Kryten.checkIfAlreadyAuthenticated.
 */
package com.elmenix.kryten;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.elmenix.kryten.global.AppError.Error;
import com.elmenix.kryten.global.KrytenApp;
import com.elmenix.kryten.global.Network;
import com.elmenix.kryten.global.activities.DvdAppCompatActivity;
import com.elmenix.kryten.global.util.Kryten;

public class MainActivity extends DvdAppCompatActivity {

    /**
     * Intent extra key holding the name of an AppError.Error constant; MainErrorActivity reads it
     * back with Error.valueOf.
     */
    public static final String ERROR = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        KrytenApp.checkIfAppIsSupported(this);

        setContentView(R.layout.activity_main);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked in onResume rather than onCreate, so the check runs again each time the activity
        // returns to the foreground.
        if (!Network.isNetworkAvailable(getApplicationContext())) {
            Intent errorIntent = new Intent(this, MainErrorActivity.class);
            errorIntent.putExtra(ERROR, Error.NetworkError.name());
            startActivity(errorIntent);
        }
        else {
            Kryten.checkIfAlreadyAuthenticated(this);
        }
    }
}
