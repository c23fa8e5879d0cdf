/*
 * Robolectric tests that drive the app from launch through sign-in and the account drawer against
 * a stub portal, checking screens, dialogs, outgoing intents and the requests the stub records.
 * Each test gets a new AppHost; stub state is read or changed through AppHost.locked, and
 * host.until lets the app run until an activity or condition appears. The helpers type
 * credentials, read dialog titles and drawer menus, fill the masquerade dialog and pick a profile,
 * so each test takes the path a user would.
 */
package com.elmenix.kryten;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Menu;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import com.apiguard3.APIGuard;
import com.elmenix.kryten.global.KrytenCustomer;
import com.elmenix.kryten.global.activities.WebViewActivity;
import com.elmenix.kryten.queue.QueueActivity;
import com.google.android.material.navigation.NavigationView;
import com.netflix.portal.client.PortalClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stub.PortalStub;

/** J5-J8, J10, J11, J39-J42, J45: sign-in and the account, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    AppHost host;

    @Before public void start() throws Exception {
        host = new AppHost();
        // Runs before each test, so every test starts with a new host and network_alert_interval
        // at 0 in the stub config; the write goes through AppHost.locked.
        AppHost.locked(() -> AppHost.portal.data().with("config").put("network_alert_interval", "0"));
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is absent from the layout.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Fails with NullPointerException when AppHost.dialog finds no dialog, so callers first wait
     * until it is non-null.
     */
    static String dialogTitle(Activity a) {
        return ((TextView) AppHost.dialog(a).getDialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    static Menu drawer(Activity a) {
        return ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * The cast requires host.current to be a LoginActivity. The method returns without waiting, so
     * any check on portal errors or dialogs that follow must use host.until.
     */
    LoginActivity type(String email, String password) {
        LoginActivity login = (LoginActivity) host.current();
        ((TextView) login.findViewById(R.id.email)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return login;
    }

    @Test public void signInGoesHomeWithTheProfileAndApiGuardHeaders() {
        HomeActivity home = host.signIn("lister@example.com", "rimmer123");
        host.until("the drawer header", () -> "Dave".equals(((TextView) ((NavigationView) home.findViewById(R.id.nav_view))
                .getHeaderView(0).findViewById(R.id.profile_name)).getText().toString()));
        // lastHeaders keeps the latest request headers per path, and the login request must have
        // carried the APIGuard token header.
        assertNotNull(AppHost.locked(() -> AppHost.portal.lastHeaders.get("/auth/login").getFirst(APIGuard.TOKEN_HEADER)));
    }

    @Test public void signInChecksFieldsAndMapsPortalErrorsToDialogs() {
        host.launch();
        LoginActivity login = host.toSignIn();
        // An empty email and the password abc each set an error on their own field.
        type("", "abc");
        assertEquals(login.getString(R.string.error_email_required), ((TextView) login.findViewById(R.id.email)).getError().toString());
        assertEquals(login.getString(R.string.error_invalid_password), ((TextView) login.findViewById(R.id.password)).getError().toString());
        // An email without @ sets the invalid-email error instead.
        type("lister.example.com", "rimmer123");
        assertEquals(login.getString(R.string.error_invalid_email), ((TextView) login.findViewById(R.id.email)).getError().toString());
        // Lets the app run so that a login call, had the field checks let one through, would show
        // up in the stub's request list.
        host.run(300);
        assertFalse(AppHost.locked(() -> AppHost.portal.requests.contains("POST /auth/login")));

        // The portal rejects this password, and the app shows the answer as a dialog titled
        // Unauthorized; it is dismissed before the next attempt.
        type("lister@example.com", "wrong-password");
        host.until("the wrong-password dialog", () -> AppHost.dialog(login) != null);
        assertEquals("Unauthorized", dialogTitle(login));
        AppHost.dialog(login).dismiss();
        // An account without a DVD subscription gets its own dialog, so the wait matches on the
        // title and not only on a dialog being present.
        type("rimmer@example.com", "ace12345");
        host.until("the no-subscription dialog", () -> AppHost.dialog(login) != null && dialogTitle(login).equals("No DVD subscription found"));
        // With an outage set in the stub, even valid credentials lead to OutageActivity instead of
        // home.
        AppHost.portal.setOutage("6:00 AM PT");
        type("lister@example.com", "rimmer123");
        host.until(OutageActivity.class);
    }

    @Test public void forgotCredentialsOpensTheWebsitePage() {
        host.launch();
        LoginActivity login = host.toSignIn();
        login.findViewById(R.id.forgot_credentials).performClick();
        // The link opens the in-app web view, with the target page passed as the INTENT_URL extra.
        WebViewActivity web = host.until(WebViewActivity.class);
        assertEquals("https://www.netflix.com/LoginHelp", web.getIntent().getStringExtra(WebViewActivity.INTENT_URL));
    }

    @Test public void callCustomerServiceFromSignInAndTheDrawer() {
        // Declares the telephony feature before launch, since the test expects the call buttons to
        // produce dial intents.
        shadowOf(AppHost.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        host.launch();
        LoginActivity login = host.toSignIn();
        login.findViewById(R.id.call_customer_support).performClick();
        host.run(100);
        // The sign-in call button dials with no dialog, so the first outside intent
        // host.otherIntents collects is a dial intent to the support number.
        assertEquals(Intent.ACTION_DIAL, host.otherIntents.get(0).getAction());
        assertEquals(Uri.parse("tel:1-888-638-3549"), host.otherIntents.get(0).getData());

        type("lister@example.com", "rimmer123");
        HomeActivity home = host.until(HomeActivity.class);
        // From the drawer, the app first fetches a service code and shows it in a dialog;
        // accepting the dialog dials, giving the second collected intent.
        drawer(home).performIdentifierAction(R.id.nav_call_cs, 0);
        host.until("the service-code dialog", () -> AppHost.dialog(home) != null);
        Dialog dialog = AppHost.dialog(home).getDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.alertContent)).getText().toString().endsWith("123-4567"));
        dialog.findViewById(R.id.acceptButton).performClick();
        host.run(100);
        assertEquals(Intent.ACTION_DIAL, host.otherIntents.get(1).getAction());

        // without a service code it dials at once, and the drawer is not left covered
        AppHost.locked(() -> AppHost.portal.data().putArray("failOnce").add("/auth/servicecode"));
        // Adding /auth/servicecode to the stub's failOnce array makes that request fail, so this
        // press produces the third intent.
        drawer(home).performIdentifierAction(R.id.nav_call_cs, 0);
        host.until("dialled", () -> host.otherIntents.size() == 3);
        assertNull(home.findViewById(R.id.nav_view).findViewById(R.id.loading_spinner_modal));
    }

    @Test public void drawerShowsTheServiceCodeAndVersion() {
        HomeActivity home = host.signIn("lister@example.com", "rimmer123");
        // The service-code item's title is replaced with the code after an asynchronous load, so
        // that check waits; the version title is read right after the tap.
        drawer(home).performIdentifierAction(R.id.nav_service_code, 0);
        host.until("the service code", () -> drawer(home).findItem(R.id.nav_service_code).getTitle().toString().equals("123-4567"));
        drawer(home).performIdentifierAction(R.id.nav_version, 0);
        assertEquals("1.21.2/29005/TEST", drawer(home).findItem(R.id.nav_version).getTitle().toString());
    }

    /**
     * Waits for the masquerade link, then submits admin credentials plus a customer email and id.
     * Callers pass one of the two and leave the other empty.
     */
    void masquerade(LoginActivity login, String email, String customerId) {
        host.until("the masquerade link", () -> login.findViewById(R.id.masquerade).getVisibility() == android.view.View.VISIBLE);
        login.findViewById(R.id.masquerade).performClick();
        host.until("the masquerade dialog", () -> AppHost.dialog(login) != null);
        Dialog d = AppHost.dialog(login).getDialog();
        ((EditText) d.findViewById(R.id.adminLoginEditText)).setText("admin");
        ((EditText) d.findViewById(R.id.adminPasswordEditText)).setText("admin-pass");
        ((EditText) d.findViewById(R.id.customerEmailEditText)).setText(email);
        ((EditText) d.findViewById(R.id.customerIdEditText)).setText(customerId);
        d.findViewById(R.id.okButton).performClick();
    }

    @Test public void adminMasqueradesByEmailAndByCustomerId() {
        host.launch();
        masquerade(host.toSignIn(), "lister@example.com", "");
        host.until(HomeActivity.class);
        // After masquerading by email, the customer info must report masquerading and the matching
        // profile.
        assertTrue(KrytenCustomer.getInstance().getCustomerInfo().isMasquerading());
        assertEquals("Dave", KrytenCustomer.getInstance().getCustomerInfo().getProfileName());

        // Launches LoginActivity directly for a second masquerade, this time by customer id; the
        // wait also checks the profile name, because a HomeActivity alone would not show which
        // customer is signed in.
        host.launch(new Intent(AppHost.app(), LoginActivity.class));
        masquerade(host.until(LoginActivity.class), "", "1003");
        host.until("Kris's home", () -> host.current() instanceof HomeActivity
                && "Kris".equals(KrytenCustomer.getInstance().getCustomerInfo().getProfileName()));
    }

    @Test public void changedPortalUrlIsUsedForEveryCall() {
        host.launch();
        LoginActivity login = host.toSignIn();
        host.until("the change-URL link", () -> login.findViewById(R.id.change_portal_url).getVisibility() == android.view.View.VISIBLE);
        login.findViewById(R.id.change_portal_url).performClick();
        host.until("the change-URL dialog", () -> AppHost.dialog(login) != null);
        Dialog d = AppHost.dialog(login).getDialog();
        ((EditText) d.findViewById(R.id.adminLoginEditText)).setText("admin");
        ((EditText) d.findViewById(R.id.adminPasswordEditText)).setText("admin-pass");
        // The change-URL dialog takes admin credentials and a URL on the stub's TLS port; after
        // OK, the client singleton must report that URL.
        String url = "https://portal.example:" + PortalStub.TLS_PORT + "/";
        ((EditText) d.findViewById(R.id.portalURLEditText)).setText(url);
        d.findViewById(R.id.okButton).performClick();
        host.until("the new URL", () -> url.equals(PortalClient.getInstance().getPortalURL()));
        type("lister@example.com", "rimmer123");
        host.until(HomeActivity.class);
        host.run(500);
        // lastScheme records the scheme per path, so https on both paths shows that calls before
        // and after sign-in used the new URL.
        assertEquals("https", AppHost.locked(() -> AppHost.portal.lastScheme.get("/titles/memberhome")));
        assertEquals("https", AppHost.locked(() -> AppHost.portal.lastScheme.get("/auth/login")));
    }

    /** Opens the profile switcher from the drawer header and picks the profile at the position. */
    ProfileSwitcherActivity pick(Activity from, int position) {
        ((NavigationView) from.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        ProfileSwitcherActivity switcher = host.until(ProfileSwitcherActivity.class);
        GridView grid = switcher.findViewById(R.id.profile_switcher_grid_view);
        // performItemClick needs a view, so one is built from the adapter for the same position,
        // and the position also serves as the row id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return switcher;
    }

    @Test public void switchToALockedProfileAsksForItsPin() {
        HomeActivity home = host.signIn("lister@example.com", "rimmer123");
        // Waits until the header has a click listener, because pick clicks it at once.
        host.until("the header", () -> ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).hasOnClickListeners());
        ProfileSwitcherActivity switcher = pick(home, 1);
        // Picking the profile at position 1 is expected to show a PIN dialog, found through
        // ShadowDialog as the latest dialog.
        host.until("the PIN dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.pinInput)).setText("9999");
        host.until("the wrong-PIN message", () -> ((TextView) pin.findViewById(R.id.pinInvalidError)).getText().toString().contains("wrong PIN"));
        // The forgot-PIN link opens that profile's PIN page in the web view. Finishing the web
        // view returns to the switcher, and the same dialog is used again.
        pin.findViewById(R.id.forgot_pin_link).performClick();
        WebViewActivity web = host.until(WebViewActivity.class);
        assertEquals("https://www.netflix.com/ProfilePin?profileGuid=P-CAT", web.getIntent().getStringExtra(WebViewActivity.INTENT_URL));
        web.finish();
        host.until(ProfileSwitcherActivity.class);
        ((EditText) pin.findViewById(R.id.pinInput)).setText("1234");
        // The right PIN leads to a new HomeActivity for the chosen profile, so the wait requires
        // an instance other than home.
        host.until("Cat's home", () -> host.current() instanceof HomeActivity && host.current() != home
                && "Cat".equals(KrytenCustomer.getInstance().getCustomerInfo().getProfileName()));
    }

    @Test public void profileSwitchFromTheQueueStaysOnTheQueue() {
        HomeActivity home = host.signIn("lister@example.com", "rimmer123");
        host.launch(new Intent(home, QueueActivity.class));
        QueueActivity queue = host.until(QueueActivity.class);
        host.until("the header", () -> ((NavigationView) queue.findViewById(R.id.nav_view)).getHeaderView(0).hasOnClickListeners());
        pick(queue, 1);
        host.until("the PIN dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pinInput)).setText("1234");
        host.until("Cat", () -> "Cat".equals(KrytenCustomer.getInstance().getCustomerInfo().getProfileName()));
        // Keeps the app running after the switch, so that a move away from the queue would already
        // have happened before the assertion.
        host.run(1500);
        assertTrue(host.current() instanceof QueueActivity);
    }

    @Test public void drawerOpensAccountHelpAndPrivacyPages() {
        HomeActivity home = host.signIn("lister@example.com", "rimmer123");
        String[] expected = {"/YourAccount", "/Help", "/PrivacyPolicy"};
        int[] items = {R.id.nav_account, R.id.nav_help, R.id.nav_privacy};
        // Each drawer item is paired by index with the path its web view must show; each web view
        // is finished and home awaited before the next item.
        for (int i = 0; i < items.length; i++) {
            drawer(home).performIdentifierAction(items[i], 0);
            WebViewActivity web = host.until(WebViewActivity.class);
            assertEquals("https://www.netflix.com" + expected[i], web.getIntent().getStringExtra(WebViewActivity.INTENT_URL));
            web.finish();
            host.until(HomeActivity.class);
        }
    }

    @Test public void signOutEndsTheSessionAndANewStartIsSignedOut() {
        HomeActivity home = host.signIn("lister@example.com", "rimmer123");
        drawer(home).performIdentifierAction(R.id.nav_signout, 0);
        host.until(LaunchActivity.class);
        // Sign-out must send the logout call. A fresh launch then passes MainActivity and must end
        // at LaunchActivity again, not at home.
        assertTrue(AppHost.locked(() -> AppHost.portal.requests.contains("POST /auth/logout")));
        // launch returns the host, so until chains on it; the wait ends once the current activity
        // is no longer MainActivity.
        host.launch().until("a new start", () -> host.current() instanceof MainActivity == false);
        host.until(LaunchActivity.class);
    }

    @Test public void clientOutdatedDialogOpensThePlayStore() {
        // With the client flagged as outdated in the stub, MainActivity shows an update dialog at
        // launch. Accepting it sends an intent with a market URI for the app.
        AppHost.portal.setClientOutdated(true);
        host.launch();
        MainActivity main = host.until(MainActivity.class);
        host.until("the update dialog", () -> AppHost.dialog(main) != null);
        assertEquals("Update required", dialogTitle(main));
        AppHost.dialog(main).getDialog().findViewById(R.id.acceptButton).performClick();
        host.run(100);
        assertEquals(Uri.parse("market://details?id=com.elmenix.kryten"), host.otherIntents.get(0).getData());
    }
}
