/*
 * Each test builds a new AppHost, so the portal and the app's static state are reset, then
 * launches the app by its launcher intent or a given intent and waits for the expected screen. The
 * checks cover the portal's request log, the texts on screen, the extras the app carries on, and
 * the intents it sends outside its own package. Some tests first change the portal's reply or
 * data, or the device's network state, before the launch.
 */
package com.elmenix.kryten;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import com.elmenix.kryten.global.util.Kryten;
import com.netflix.portal.client.AccountManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1-J4: the app's start from its launcher, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    AppHost host;

    @Before public void start() throws Exception {
        host = new AppHost();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test public void signedOutColdStartShowsTheWelcomeScreen() {
        host.launch().until(LaunchActivity.class);
        // The request log is read under the portal's lock, because its server threads append to
        // it.
        assertTrue(AppHost.locked(() -> AppHost.portal.requests.contains("GET /auth/mobileCheck")));
    }

    @Test public void keptSessionColdStartGoesHome() {
        // Signs in through AccountManager before any activity starts, so the launch finds a kept
        // session and goes straight to Home.
        AccountManager.getInstance().login("lister@example.com", "rimmer123");
        host.launch().until(HomeActivity.class);
    }

    @Test public void offlineShowsNetworkErrorAndRetryGoesOn() {
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline; the online info is kept so it can
        // be put back before Retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainErrorActivity error = host.launch().until(MainErrorActivity.class);
        host.until("the error dialog", () -> error.getSupportFragmentManager().getFragments().size() > 0);
        DialogFragment dialog = (DialogFragment) error.getSupportFragmentManager().getFragments().get(0);
        assertEquals("Network Error", ((TextView) dialog.getDialog().findViewById(R.id.alertTitle)).getText().toString());
        shadowOf(cm).setActiveNetworkInfo(online);
        dialog.getDialog().findViewById(R.id.acceptButton).performClick();
        host.until(LaunchActivity.class);
    }

    @Test public void welcomeScreenShowsAKeyartTitleAndSignUp() {
        LaunchActivity launch = host.launch().until(LaunchActivity.class);
        // The welcome text ends in " available now", and the title stripped from it must be the
        // name of one of the portal's titles.
        host.until("a key-art title", () -> text(launch, R.id.splashImageText).endsWith(" available now"));
        String title = text(launch, R.id.splashImageText).replace(" available now", "");
        assertTrue(AppHost.locked(() -> AppHost.portal.data().get("titles").toString()).contains("\"name\":\"" + title + "\""));
        // Alpha 1 means the sign-up button is fully shown before it is clicked.
        host.until("the sign-up button", () -> launch.findViewById(R.id.sign_up_button).getAlpha() == 1f);
        launch.findViewById(R.id.sign_up_button).performClick();
        host.until(SignupActivity.class);
    }

    @Test public void killSwitchShowsNotAvailableAndTheWebsiteButton() {
        AppHost.portal.setMobileCheck(false);
        host.launch().until("the unsupported heading", () -> host.current() instanceof LaunchActivity
                && text(host.current(), R.id.headingTextSecondLine).equals("is not available."));
        LaunchActivity launch = (LaunchActivity) host.current();
        assertEquals("The DVD.com app", text(launch, R.id.headingTextFirstLine));
        launch.findViewById(R.id.go_to_dvd_com).performClick();
        host.run(200);
        // The website button's intent leaves the app's package, so AppHost keeps it in
        // otherIntents, and its data must be the webBaseUrl string.
        assertEquals(Uri.parse(launch.getString(R.string.webBaseUrl)), host.otherIntents.get(0).getData());
    }

    @Test public void aMissingSupportKeyMeansUnsupported() {
        // Removing the mobileCheck key entirely must give the same unsupported screen as a false
        // reply.
        AppHost.locked(() -> AppHost.portal.data().remove("mobileCheck"));
        host.launch().until("the unsupported heading", () -> host.current() instanceof LaunchActivity
                && text(host.current(), R.id.headingTextSecondLine).equals("is not available."));
    }

    @Test public void signedOutDeepLinkIsCarriedToSignIn() {
        String link = "https://www.netflix.com/Movie/red-dwarf-rising/70001";
        // A view intent aimed at MainActivity carries the link; signed out, the app ends on
        // LaunchActivity with the link in its extras, and the sign-in intent built from it carries
        // it on.
        LaunchActivity launch = host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link), AppHost.app(), MainActivity.class))
                .until(LaunchActivity.class);
        assertEquals(link, launch.getIntent().getStringExtra(Kryten.DEEP_LINK_URI_EXTRA));
        assertEquals(link, LaunchActivity.getLoginActivityIntent(launch).getStringExtra(Kryten.DEEP_LINK_URI_EXTRA));
    }
}
