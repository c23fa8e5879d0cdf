/*
 * Runs the pre-sign-in launch screen. It shows a splash image of a random movie with its title, or
 * placeholder art when the app is not supported. It wires either the sign-up or the sign-in button
 * to onClick, depending on whether sign-up is enabled. Splash movies come first from a key-art
 * portal call and fall back to ids and names from configuration. onResume switches the screen to
 * an unavailable message with a website button while the app is unsupported, and login intents
 * carry any deep-link URI forward.
 */
package com.elmenix.kryten;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elmenix.kryten.global.KrytenApp;
import com.elmenix.kryten.global.activities.DvdAppCompatActivity;
import com.elmenix.kryten.global.ui.OnOneClickListener;
import com.elmenix.kryten.global.util.Images;
import com.elmenix.kryten.global.util.Kryten;
import com.elmenix.kryten.global.util.Strings;
import com.netflix.portal.client.MovieManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.model.movie.Keyart;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.collections4.MapUtils;

public class LaunchActivity extends DvdAppCompatActivity {
    private static final String TAG = "LaunchActivity";
    /**
     * Maps movie id to title; filled by setupSplashMovies or setupSplashMoviesFromConfig and read
     * by displayRandomSplashMovie.
     */
    private Map<String, String> splashMovies = new HashMap<String, String>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        final LaunchActivity activity = this;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launch);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setActionBarToShowLogo();

        // An unsupported app shows static placeholder art and skips the key-art network call
        // entirely.
        if (! KrytenApp.isAppSupported()) {
            displayMailerArtSplashImage();
        } else {
            setupSplashMovies();
        }

        // Only one of the two buttons gets a listener, full alpha and front placement; the other
        // keeps whatever its layout defines.
        if (Kryten.isSignupEnabled()) {
            Button signup = findViewById(R.id.sign_up_button);
            if (signup != null) {
                signup.setOnClickListener(new OnOneClickListener() {
                    @Override public void onOneClick(View v) {
                        activity.onClick(v);
                    }
                });
                signup.setAlpha(1.0f);
                signup.bringToFront();
            }
        } else {
            Button signin = findViewById(R.id.sign_in_button);
            if (signin != null) {
                signin.setOnClickListener(new OnOneClickListener() {
                    @Override public void onOneClick(View v) {
                        activity.onClick(v);
                    }
                });
                signin.setAlpha(1.0f);
                signin.bringToFront();
            }
        }

        activeQueueCount = -1;
    }

    @Override protected void onResume() {
        super.onResume();
        Log.i(TAG, "Is the app still supported? " + KrytenApp.isAppSupported());
        // This check runs on every resume, so the unavailable state is applied each time the
        // screen returns, not just at creation.
        if (! KrytenApp.isAppSupported()) {
            Button appNotSupportedButton = findViewById(R.id.sign_in_button);
            appNotSupportedButton.setVisibility(View.INVISIBLE);

            TextView heading1 = findViewById(R.id.headingTextFirstLine);
            TextView heading2 = findViewById(R.id.headingTextSecondLine);
            heading1.setText("The DVD.com app");
            heading2.setText("is not available.");

            Button dvdComButton = findViewById(R.id.go_to_dvd_com);
            final LaunchActivity activity = this;
            dvdComButton.setOnClickListener(new OnOneClickListener() {
                @Override public void onOneClick(View v) {
                    activity.onClick(v);
                }
            });
            dvdComButton.setAlpha(1.0f);
            dvdComButton.setVisibility(View.VISIBLE);
            dvdComButton.bringToFront();
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // The sign-in menu item is added only when sign-up is enabled, since in that case onCreate
        // leaves the sign-in button unwired.
        if (Kryten.isSignupEnabled()) {
            getMenuInflater().inflate(R.menu.sign_in_menu_items, menu);
        }
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // While optionsItemClicked is true, a tap falls through to the superclass handler instead
        // of starting another LoginActivity.
        if (! optionsItemClicked) {
            optionsItemClicked = true;
            switch (item.getItemId()) {
                case R.id.sign_in:
                    Log.d(TAG, "Sign in tapped, taking to LoginActivity");
                    startActivity(getLoginActivityIntent());
                    return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupSplashMovies() {
        MovieManager.getInstance().getKeyart(new PortalCallback<List<Keyart>>() {
            @Override public void success(List<Keyart> data) {
                for (Keyart keyart : data) {
                    // Ids become String keys; a repeated movie id keeps the last title seen.
                    splashMovies.put(String.valueOf(keyart.getMovieId()), keyart.getTitle());
                }

                if (splashMovies.size() == 0) {
                    setupSplashMoviesFromConfig();
                }

                displayRandomSplashMovie();
            }

            @Override public void error(PortalClientError data) {
                setupSplashMoviesFromConfig();
            }
        });

    }

    private void setupSplashMoviesFromConfig() {
        String ids[] = Kryten.getLaunchActivityMovieIds();
        String names[] = Kryten.getLaunchActivityMovieNames();

        // Null or mismatched arrays leave the map untouched, so no splash image or title is shown.
        if (ids == null || names == null || ids.length != names.length) {
            return;
        }

        // i walks names in step with ids; for example, ids {"7","9"} and names {"A","B"} give 7→A
        // and 9→B, and a duplicate id keeps its later name.
        int i = 0;
        for (String id : ids) {
            String name = names[i++];
            splashMovies.put(id, name);
        }

        displayRandomSplashMovie();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_button:
                Log.d(TAG, "Launch LoginActivity");
                startActivity(getLoginActivityIntent());
                break;

            case R.id.sign_up_button:
                Log.d(TAG, "Launch SignupActivity");
                Intent signup = new Intent(this, SignupActivity.class);
                startActivity(signup);
                break;

            case R.id.go_to_dvd_com:
                Log.d(TAG, "Launch dvd.com website");
                Intent dvdComIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.webBaseUrl)));
                startActivity(dvdComIntent);
                break;

            case R.id.splash:
                // Do a random splash when splash is clicked (non-production only)
                if (!Kryten.isProductionRelease()) {
                    displayRandomSplashMovie();
                }
                break;
        }
    }

    /**
     * ctx must be an AppCompatActivity, because it is cast to read its launching intent. Only the
     * deep-link URI extra is copied across, and only when it is present.
     */
    public static Intent getLoginActivityIntent(Context ctx) {
        Intent toLogin = new Intent(ctx, LoginActivity.class);
        Bundle uriBundle = ((AppCompatActivity) ctx).getIntent().getExtras();

        if (uriBundle != null) {
            String originalUri = uriBundle.getString(Kryten.DEEP_LINK_URI_EXTRA);

            if (originalUri != null) {
                toLogin.putExtra(Kryten.DEEP_LINK_URI_EXTRA, originalUri);
            }
        }

        return toLogin;
    }

    private Intent getLoginActivityIntent() {
        return getLoginActivityIntent(this);
    }

    private void displayRandomSplashMovie() {
        Random rand = new Random();

        // The emptiness check matters because Random.nextInt(0) throws IllegalArgumentException.
        if (MapUtils.isNotEmpty(splashMovies)) {
            // Yields an index from 0 to size-1; a map of 3 gives 0, 1 or 2. The id and the title
            // are then taken from the key and value arrays at that same index.
            int randInt = rand.nextInt(splashMovies.size());
            String movieId = (String) splashMovies.keySet().toArray()[randInt];
            String movieName = (String) splashMovies.values().toArray()[randInt];
            ImageView splash = findViewById(R.id.splash);

            Images.loadSplashScreenImage(getApplicationContext(), movieId, splash, true);

            // The " available now" suffix is added only for a supported app, and the movie name is
            // emphasized within the full heading.
            String heading = movieName + (KrytenApp.isAppSupported() ? " available now" : "");
            Spannable spannableHeading = Strings.emphasizeTextInString(heading, movieName);
            TextView splashText = findViewById(R.id.splashImageText);
            splashText.setText(spannableHeading);
        }
    }

    private void displayMailerArtSplashImage() {
        ImageView splash = findViewById(R.id.splash);
        // Picasso loads the bundled placeholder billboard into the splash view asynchronously.
        Picasso.get().load(Images.PLACEHOLDER_BILLBOARD).into(splash);
    }
}
