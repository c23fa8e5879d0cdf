/*
 * Drives the app through AppHost against the portal served on PortalStub.PORT, covering search,
 * sign-up on the website, the outage screen, push notifications and deep links. Before every test,
 * start() builds a fresh host and sets the portal config's network_alert_interval to "0". Tests
 * then act on views and wait with host.until for a screen or a condition. Results are checked both
 * on screen and in what the portal recorded, such as AppHost.portal.requests or a profile's name.
 * results, push and tapOnNotification are helpers shared by the search and notification tests.
 */
package com.elmenix.kryten;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import com.elmenix.kryten.collections.CollectionRowActivity;
import com.elmenix.kryten.global.notifications.NotificationsService;
import com.elmenix.kryten.queue.QueueActivity;
import com.elmenix.kryten.search.SearchActivity;
import com.elmenix.kryten.titles.MovieDetailActivity;
import com.elmenix.kryten.titles.ShowDetailActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import stub.PortalStub;

/** J9, J12, J38, J43, J44: search, sign-up, the outage screen, push notifications and deep links. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1400dp")
public class MoreTest {
    AppHost host;

    /**
     * The config edit goes through AppHost.locked, the same way every test here changes portal
     * data, and it is made before any screen is opened.
     */
    @Before public void start() throws Exception {
        host = new AppHost();
        AppHost.locked(() -> AppHost.portal.data().with("config").put("network_alert_interval", "0"));
    }

    /**
     * The trailing 70001 in this link is the id that both deep-link tests expect as the int extra
     * movieId of the MovieDetailActivity that opens.
     */
    static final String TITLE_LINK = "https://www.netflix.com/Movie/red-dwarf-rising/70001";

    /**
     * Looks the list up again on every call, because the waits poll it before the activity has a
     * layout; until then it can be null, which is why the first wait checks for null.
     */
    RecyclerView results(SearchActivity search) {
        return search.findViewById(R.id.searchresult_recycler_view);
    }

    /**
     * Opening search first shows 4 trending rows; typing "c" gives 11 rows across all kinds of
     * result; tab index 2 narrows them to the single TV match, and tapping that match opens
     * ShowDetailActivity and logs a click for title 80001.
     */
    @Test public void searchShowsTrendingThenResultsByTabAndOpensOne() {
        HomeActivity home = host.signIn("lister@example.com", "rimmer123");
        host.launch(new Intent(home, SearchActivity.class));
        SearchActivity search = host.until(SearchActivity.class);
        host.until("the trending terms", () -> results(search) != null && results(search).getAdapter() != null
                && results(search).getAdapter().getItemCount() == 4);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("c", false);
        host.until("all the matches", () -> results(search).getAdapter().getItemCount() == 11);
        java.util.List<String> rows = new java.util.ArrayList<>();
        // Reads the rows one at a time, scrolling to each and waiting for its view holder, because
        // RecyclerView binds only the rows near the visible window and a single pass would miss
        // the off-screen ones.
        for (int i = 0; i < 11; i++) {
            int position = i;
            results(search).scrollToPosition(position);
            host.until("row " + position, () -> results(search).findViewHolderForAdapterPosition(position) != null);
            BrowseTest.texts(results(search).findViewHolderForAdapterPosition(position).itemView, rows);
        }
        // These names are checked with contains(), so their order in the list does not matter,
        // only that each one appears in some row.
        for (String name : new String[]{"Midnight Courier", "Space Corps", "Craig Charles", "Comedy", "Space Classics"})
            assertTrue(name + " in " + rows, rows.contains(name));
        ((TabLayout) search.findViewById(R.id.search_tab_layout)).getTabAt(2).select();
        host.until("the TV match", () -> results(search).getAdapter().getItemCount() == 1);
        host.until("its row", () -> results(search).findViewHolderForAdapterPosition(0) != null);
        results(search).findViewHolderForAdapterPosition(0).itemView.performClick();
        host.until(ShowDetailActivity.class);
        // The click is checked in the portal's request log rather than on screen; startsWith lets
        // further query parameters follow the title id.
        host.until("the click logged", () -> AppHost.portal.requests.stream().anyMatch(r -> r.startsWith("POST /search/logclick?titleId=80001")));
    }

    /**
     * A query with no match still produces a row at position 0, recognised by its search_no_result
     * view rather than by an empty adapter.
     */
    @Test public void aSearchWithNoMatchShowsTheNoResultRow() {
        HomeActivity home = host.signIn("lister@example.com", "rimmer123");
        host.launch(new Intent(home, SearchActivity.class));
        SearchActivity search = host.until(SearchActivity.class);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("zzzz", false);
        host.until("the no-result row", () -> results(search).findViewHolderForAdapterPosition(0) != null
                && results(search).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.search_no_result) != null);
    }

    /**
     * Plays the website's part in sign-up: the sign-up button is clicked only once it is fully
     * shown, SignupActivity must load the plans page, and the page's callbacks are invoked by
     * reflection on the object registered as androidCallback.
     */
    @Test public void signUpOnTheWebsiteThenSignedInAtHome() throws Exception {
        LaunchActivity launch = host.launch().until(LaunchActivity.class);
        host.until("the sign-up button", () -> launch.findViewById(R.id.sign_up_button).getAlpha() == 1f);
        launch.findViewById(R.id.sign_up_button).performClick();
        SignupActivity signup = host.until(SignupActivity.class);
        WebView web = signup.findViewById(R.id.webview);
        assertEquals("https://www.netflix.com/Plans?dsrc=android&client=android", shadowOf(web).getLastLoadedUrl());
        Object page = shadowOf(web).getJavascriptInterface("androidCallback");
        // ClassParameter gives the reflective call the exact String parameter type that
        // didSelectPlan is declared with.
        ReflectionHelpers.callInstanceMethod(page, "didSelectPlan", ReflectionHelpers.ClassParameter.from(String.class, "2"));
        ReflectionHelpers.callInstanceMethod(page, "didRegisterAccount");
        // the website signs the new member in: its session cookie, as the portal sets it
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PortalStub.PORT + "/auth/login").openConnection();
        // setDoOutput makes the connection send the form body below as a POST.
        c.setDoOutput(true);
        c.getOutputStream().write("email=kochanski%40example.com&password=navigator1".getBytes("UTF-8"));
        // Reading a header sends the request. Only the name=value part before the first ';' is
        // kept, dropping the cookie's attributes. If the portal sets no cookie, split throws a
        // NullPointerException and the test fails here.
        String session = c.getHeaderField("Set-Cookie").split(";")[0];
        CookieManager.getInstance().setCookie("https://www.netflix.com", session);
        // Robolectric's web view loads no pages, so onPageFinished is called by hand on the
        // registered WebViewClient with the confirmation page URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.netflix.com/Subscribe/Signup/Confirmation");
        // handleRegistrationSuccess comes last, after the cookie and the page-finished step; the
        // test then expects Home and the profile name of the newly signed-in member.
        ReflectionHelpers.callInstanceMethod(page, "handleRegistrationSuccess");
        host.until(HomeActivity.class);
        assertEquals("Kris", com.elmenix.kryten.global.KrytenCustomer.getInstance().getCustomerInfo().getProfileName());
    }

    /**
     * outage_retry_interval is set to 2000 before sign-in. After the portal is put into outage,
     * choosing New Releases leads to OutageActivity; the screen must stay after a tap on its
     * button, and once the outage clears it must move on.
     */
    @Test public void outageScreenRetriesAndMovesOnWhenTheServiceIsBack() {
        AppHost.locked(() -> AppHost.portal.data().with("config").put("outage_retry_interval", "2000"));
        HomeActivity home = host.signIn("lister@example.com", "rimmer123");
        AppHost.portal.setOutage("6:00 AM PT");
        ((com.google.android.material.navigation.NavigationView) home.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_new_releases, 0);
        OutageActivity outage = host.until(OutageActivity.class);
        host.run(500);
        outage.findViewById(R.id.outage_button).performClick();
        // 2500 ms is longer than the 2000 ms retry interval set above, so the screen is checked
        // after a full retry period while the outage is still on.
        host.run(2500);
        assertTrue("still down", host.current() instanceof OutageActivity);
        AppHost.portal.setOutage(null);
        // Comparing with home tells a newly opened Home apart from the one that was signed in
        // earlier.
        host.until("the signed-in screen", () -> host.current() instanceof HomeActivity && host.current() != home);
    }

    /**
     * Builds the message from a Bundle with a fixed title and body and the given category; movieId
     * is added only when it is not null, so DISC_SHIPPED arrives without one.
     */
    RemoteMessage push(String category, String movieId) {
        Bundle b = new Bundle();
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", "Your disc");
        b.putString("gcm.n.body", "News about your disc");
        b.putString("category", category);
        if (movieId != null)
            b.putString("movieId", movieId);
        return new RemoteMessage(b);
    }

    /** Taps the index-th notification posted. */
    Intent tapOnNotification(int index) {
        // Returns the Intent saved in that notification's contentIntent, and the caller launches
        // it as a tap would; the assertion fails when fewer than index+1 notifications have been
        // posted.
        NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        java.util.List<Notification> all = shadowOf(nm).getAllNotifications();
        assertTrue("the notification shows", all.size() > index);
        return shadowOf(all.get(index).contentIntent).getSavedIntent();
    }

    /**
     * Each category routes differently: DISC_SHIPPED opens the queue, DISC_RECEIVED with a movie
     * opens a title page with the rating modal up, and DISC_RECEIVED_RATED returns to Home.
     */
    @Test public void pushNotificationsRouteWhereTheirCategorySays() {
        host.signIn("lister@example.com", "rimmer123");
        // Robolectric builds and creates the service directly, and the test feeds it messages by
        // calling onMessageReceived itself.
        NotificationsService service = Robolectric.buildService(NotificationsService.class).create().get();
        service.onMessageReceived(push("DISC_SHIPPED", null));
        service.onMessageReceived(push("DISC_RECEIVED", "70012"));
        host.launch(tapOnNotification(0));
        host.until(QueueActivity.class);
        host.launch(tapOnNotification(1));
        MovieDetailActivity title = host.until(MovieDetailActivity.class);
        host.until("the rating modal", () -> title.findViewById(R.id.ratable_starbar_modal).getVisibility() == android.view.View.VISIBLE);
        // This third message is sent only after the first two taps, so its notification is the one
        // at index 2.
        service.onMessageReceived(push("DISC_RECEIVED_RATED", "70001"));
        host.launch(tapOnNotification(2));
        host.until("Home", () -> host.current() instanceof HomeActivity && host.current() != title);
    }

    @Test public void deepLinksOpenTitlesAndCollectionsWhenSignedIn() {
        host.signIn("lister@example.com", "rimmer123");
        // Both links are sent as ACTION_VIEW intents aimed explicitly at MainActivity, which has
        // to route each of them.
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(TITLE_LINK), AppHost.app(), MainActivity.class));
        MovieDetailActivity title = host.until(MovieDetailActivity.class);
        // getIntExtra defaults to 0 here, so a missing movieId extra fails the check as 0.
        assertEquals(70001, title.getIntent().getIntExtra("movieId", 0));
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.netflix.com/Collections/space-classics?src=android"),
                AppHost.app(), MainActivity.class));
        host.until(CollectionRowActivity.class);
    }

    /**
     * While signed out, the same link first leads to the sign-in screen; after the credentials are
     * typed and submitted, the title must still open with movieId 70001, so the link has to be
     * kept across sign-in.
     */
    @Test public void aDeepLinkSignedOutOpensAfterSignIn() {
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(TITLE_LINK), AppHost.app(), MainActivity.class));
        LoginActivity login = host.toSignIn();
        ((TextView) login.findViewById(R.id.email)).setText("lister@example.com");
        ((TextView) login.findViewById(R.id.password)).setText("rimmer123");
        login.findViewById(R.id.email_sign_in_button).performClick();
        MovieDetailActivity title = host.until(MovieDetailActivity.class);
        assertEquals(70001, title.getIntent().getIntExtra("movieId", 0));
    }
}
