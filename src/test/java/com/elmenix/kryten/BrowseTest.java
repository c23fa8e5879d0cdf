/*
 * Each test signs in on a fresh AppHost and drives the app as a user would, through clicks, drawer
 * items and menu items, and waits with host.until for the app's asynchronous loads before checking
 * what the boxshot grids show. The grid helper reads the adapter's boxshots field by reflection to
 * get title ids in shown order, and the expected ids come either from the portal's JSON data or
 * from literal lists. Some tests let the first Home finish loading, build a second AppHost, and
 * then edit the portal's data under its lock before signing in again. Paths added to the "gone"
 * and "failOnce" arrays in that data set up failing requests.
 */
package com.elmenix.kryten;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.elmenix.kryten.collections.CollectionGridActivity;
import com.elmenix.kryten.collections.CollectionRowActivity;
import com.elmenix.kryten.global.ui.Boxshot;
import com.elmenix.kryten.global.ui.billboard.Billboard;
import com.elmenix.kryten.global.ui.billboard.BillboardSlideAdapter;
import com.elmenix.kryten.titles.MovieDetailActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.navigation.NavigationView;
import com.wefika.flowlayout.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J13-J21: Home and browsing, signed in, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * Set anew before each test, and replaced inside tests that need a second session.
     */
    AppHost host;
    HomeActivity home;

    /**
     * A new AppHost resets the portal and the app's static state, so every test begins signed out
     * and then reaches HomeActivity through the sign-in screen.
     */
    @Before public void signIn() throws Exception {
        host = new AppHost();
        home = host.signIn("lister@example.com", "rimmer123");
    }

    /** The titles a boxshot grid shows, in order. */
    @SuppressWarnings("unchecked")
    static List<Integer> grid(Activity a) {
        RecyclerView grid = a.findViewById(R.id.boxshot_grid_recycler_view);
        List<Integer> ids = new ArrayList<>();
        // Before the adapter is set, the list comes back empty rather than throwing, so until
        // conditions that compare it with expected ids just keep stepping.
        if (grid.getAdapter() != null)
            for (Boxshot b : (List<Boxshot>) org.robolectric.util.ReflectionHelpers.getField(grid.getAdapter(), "boxshots"))
                ids.add(b.getMovie().getId());
        return ids;
    }

    static List<Integer> ids(JsonNode list) {
        List<Integer> ids = new ArrayList<>();
        list.forEach(n -> ids.add(n.asInt()));
        return ids;
    }

    static Menu drawer(Activity a) {
        return ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T fromDrawer(Activity a, int item, Class<T> screen) {
        drawer(a).performIdentifierAction(item, 0);
        host.until(screen.getSimpleName(), () -> host.current() != a && screen.isInstance(host.current()));
        return (T) host.current();
    }

    void clickFirst(RecyclerView list) {
        // A RecyclerView has no view holder until its adapter is set and a layout pass has bound
        // the item, so clicking without this wait would fail on null.
        host.until("the list's items", () -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test public void homeShowsTheBillboardAndTheRows() {
        LinearLayout rows = home.findViewById(R.id.row_layout);
        // Rows alternate a heading TextView and its RecyclerView, so eight children are four rows:
        // child 0 and 2 are headings, 1 and 3 are their lists.
        host.until("the rows", () -> rows.getChildCount() == 8);
        assertEquals("New Releases", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("Space Comedies", ((TextView) rows.getChildAt(2)).getText().toString());
        assertEquals(4, ((RecyclerView) rows.getChildAt(3)).getAdapter().getItemCount());
        Billboard billboard = home.findViewById(R.id.billboard);
        host.until("the billboard", () -> billboard.getAdapter() != null);
        assertEquals(3, ((BillboardSlideAdapter) billboard.getAdapter()).getDataSourceSize());
        host.until("the spinner gone", () -> home.findViewById(R.id.loading_spinner_modal) == null);
        // The start position is read only after the spinner is gone, and 8500 ms of stepping must
        // then carry the billboard past it.
        int first = billboard.getCurrentItem();
        host.run(8500);
        assertTrue("the billboard moves on by itself", billboard.getCurrentItem() > first);

        // Clicking a row heading opens that row's screen; the third child is the Space Comedies
        // heading, shown as a five-title alt-genre grid.
        rows.getChildAt(2).performClick();
        AltGenreActivity altGenre = host.until(AltGenreActivity.class);
        host.until("the alt-genre grid", () -> grid(altGenre).size() == 5);
        // finish() alone does not bring Home back; the next step's settle destroys the finished
        // activity and resumes the one below.
        altGenre.finish();
        host.until(HomeActivity.class);
        rows.getChildAt(0).performClick();
        host.until(NewReleasesActivity.class).finish();
        host.until(HomeActivity.class);
        // The first title in the New Releases list is expected to open the detail screen with
        // movieId 70011.
        clickFirst((RecyclerView) rows.getChildAt(1));
        MovieDetailActivity title = host.until(MovieDetailActivity.class);
        assertEquals(70011, title.getIntent().getIntExtra("movieId", 0));
    }

    @Test public void billboardFailureStillEndsTheSpinner() throws Exception {
        // The first Home is let finish loading before the new AppHost resets the portal, and the
        // billboards path is marked gone only after that reset so this sign-in meets it.
        host.until("the first Home loaded", () -> home.findViewById(R.id.loading_spinner_modal) == null);
        host = new AppHost();
        AppHost.locked(() -> AppHost.portal.data().putArray("gone").add("/titles/billboards"));
        HomeActivity again = host.signIn("lister@example.com", "rimmer123");
        host.until("the rows", () -> ((LinearLayout) again.findViewById(R.id.row_layout)).getChildCount() == 8);
        host.until("the spinner gone", () -> again.findViewById(R.id.loading_spinner_modal) == null);
        // With the billboard request failing, the rows and the end of the spinner must still come,
        // and the billboard view ends GONE.
        assertEquals(View.GONE, again.findViewById(R.id.billboard).getVisibility());
    }

    @Test public void termsOfUseWarningShowsOnceAndIAgreeTellsThePortal() throws Exception {
        host.until("the first Home loaded", () -> home.findViewById(R.id.loading_spinner_modal) == null);
        host = new AppHost();
        // The network alert interval is set to "0" in the portal's config, and the first customer
        // is marked as not having accepted the current terms.
        AppHost.locked(() -> AppHost.portal.data().with("config").put("network_alert_interval", "0"));
        AppHost.locked(() -> ((com.fasterxml.jackson.databind.node.ObjectNode) AppHost.portal.data().get("customers").get(0)).put("termsOfUseCurrent", false));
        HomeActivity h = host.signIn("lister@example.com", "rimmer123");
        host.until("the terms dialog", () -> AppHost.dialog(h) != null);
        Button agree = null;
        for (int id : new int[]{R.id.acceptButton, R.id.declineButton})
            if (((Button) AppHost.dialog(h).getDialog().findViewById(id)).getText().toString().equals("I agree"))
                agree = AppHost.dialog(h).getDialog().findViewById(id);
        agree.performClick();
        // The acceptance is polled from the portal's data under its lock, because the portal's
        // server threads write that data.
        host.until("the acceptance", () -> AppHost.portal.data().get("customers").get(0).get("termsOfUseCurrent").asBoolean());
        host.until("the dialog closed", () -> AppHost.dialog(h) == null);
        HomeActivity next = fromDrawer(h, R.id.nav_home, HomeActivity.class);
        host.run(1000);
        // A second Home in the same session, after a further second of running, must show no
        // dialog.
        assertNull("one warning a session", AppHost.dialog(next));
    }

    @Test public void drawerListsShowTheirGrids() {
        // Each entry holds the drawer item id, the screen class it should open, and the key in the
        // portal's data whose array gives the expected title order.
        Object[][] lists = {{R.id.nav_new_releases, NewReleasesActivity.class, "newReleases"}, {R.id.nav_top_100, Top100Activity.class, "top100"},
                {R.id.nav_top_picks, TopPicksActivity.class, "topPicks"}, {R.id.nav_popular_movies, PopularMoviesActivity.class, "popular"}};
        for (Object[] l : lists) {
            @SuppressWarnings("unchecked") Activity grid = fromDrawer(home, (Integer) l[0], (Class<Activity>) l[1]);
            // The expected ids are read under the portal's lock, because its server threads can
            // change the data.
            List<Integer> expected = AppHost.locked(() -> ids(AppHost.portal.data().get((String) l[2])));
            host.until(l[2] + " in order", () -> grid(grid).equals(expected));
            grid.finish();
            host.until(HomeActivity.class);
        }
        ShippingNowActivity shipping = fromDrawer(home, R.id.nav_shipping_now, ShippingNowActivity.class);
        host.until("shipping now", () -> grid(shipping).equals(Arrays.asList(70011, 70009, 70005, 70006)));
        TvShowsActivity tv = fromDrawer(shipping, R.id.nav_tv_shows, TvShowsActivity.class);
        host.until("TV shows", () -> grid(tv).equals(Arrays.asList(80001)));
        // Genre entries appear in the drawer only after they load, so item 4 is waited for before
        // it is used.
        host.until("the genres in the drawer", () -> drawer(tv).findItem(4) != null);
        GenreActivity genre = fromDrawer(tv, 4, GenreActivity.class);
        host.until("Sci-Fi titles", () -> grid(genre).size() == 6);
        // Items -1 and -2 open the captions and audio description screens; each must be checked in
        // the drawer, with New Releases unchecked.
        ClosedCaptionsActivity cc = fromDrawer(genre, -1, ClosedCaptionsActivity.class);
        host.until("captioned titles", () -> grid(cc).size() == 7);
        assertTrue(drawer(cc).findItem(-1).isChecked());
        AudioDescriptionActivity ad = fromDrawer(cc, -2, AudioDescriptionActivity.class);
        host.until("described titles", () -> grid(ad).equals(Arrays.asList(70001, 70004, 70007, 70010)));
        assertTrue(drawer(ad).findItem(-2).isChecked());
        assertFalse(drawer(ad).findItem(R.id.nav_new_releases).isChecked());
    }

    @Test public void sortingAGridKeepsTheSortAndReorders() {
        NewReleasesActivity grid = fromDrawer(home, R.id.nav_new_releases, NewReleasesActivity.class);
        host.until("the list", () -> grid(grid).size() == 5);
        shadowOf(grid).clickMenuItem(R.id.action_sort);
        host.until("the sort dialog", () -> AppHost.dialog(grid) != null);
        RadioGroup group = AppHost.dialog(grid).getDialog().findViewById(R.id.sortByRadioGroup);
        group.check(R.id.radioAlphabetical);
        AppHost.dialog(grid).getDialog().findViewById(R.id.doneButton).performClick();
        // The alphabetical sort is expected to reorder the five new releases to 70003, 70011,
        // 70006, 70009, 70001.
        host.until("titles A-Z", () -> grid(grid).equals(Arrays.asList(70003, 70011, 70006, 70009, 70001)));
        grid.finish();
        // A new New Releases activity, opened after the sorted one finished, must show the same
        // order, so the chosen sort outlives the activity.
        NewReleasesActivity again = fromDrawer(host.until(HomeActivity.class), R.id.nav_new_releases, NewReleasesActivity.class);
        host.until("the kept sort", () -> grid(again).equals(Arrays.asList(70003, 70011, 70006, 70009, 70001)));
    }

    @Test public void titleChipsAndCastOpenTheirGrids() {
        // Opens title 70001's detail screen directly from the current activity rather than through
        // a list.
        Kryten_open(70001);
        MovieDetailActivity title = host.until(MovieDetailActivity.class);
        FlowLayout chips = title.findViewById(R.id.genres_and_moods_view);
        host.until("the chips", () -> chips.getChildCount() == 3);
        // Chip 0 is expected to open a genre grid and chip 2 a mood shown as an alt-genre grid.
        chips.getChildAt(0).performClick();
        GenreActivity genre = host.until(GenreActivity.class);
        host.until("a genre grid", () -> grid(genre).size() > 1);
        genre.finish();
        host.until(MovieDetailActivity.class);
        chips.getChildAt(2).performClick();
        AltGenreActivity mood = host.until(AltGenreActivity.class);
        host.until("the mood grid", () -> grid(mood).equals(Arrays.asList(70001, 70003, 70005, 70010, 80001)));
        mood.finish();
        host.until(MovieDetailActivity.class);
        RecyclerView cast = title.findViewById(R.id.cast_recycler_view);
        host.until("the cast", () -> cast.findViewHolderForAdapterPosition(1) != null);
        // The cast member at position 1 opens a screen of that person's titles.
        cast.findViewHolderForAdapterPosition(1).itemView.performClick();
        RoleActivity person = host.until(RoleActivity.class);
        host.until("the person's titles", () -> grid(person).equals(Arrays.asList(70001, 70005, 70010, 80001)));
    }

    void Kryten_open(int id) {
        com.elmenix.kryten.global.util.Kryten.redirectToTitleDetailActivity(host.current(), id, false);
    }

    @Test public void collectionsOpenAsRowsOrGridAndAddAll() {
        CollectionActivity collections = fromDrawer(home, R.id.nav_collection, CollectionActivity.class);
        RecyclerView keyarts = collections.findViewById(R.id.boxshot_grid_recycler_view);
        // Two collections are expected: the first opens as rows, the second as a grid with an
        // add-all button.
        host.until("the collections", () -> keyarts.getAdapter() != null && keyarts.getAdapter().getItemCount() == 2);
        clickFirst(keyarts);
        CollectionRowActivity rows = host.until(CollectionRowActivity.class);
        LinearLayout rowLayout = rows.findViewById(R.id.row_layout);
        host.until("three lists", () -> rowLayout.getChildCount() >= 6);
        rows.finish();
        host.until(CollectionActivity.class);
        host.until("the second collection", () -> keyarts.findViewHolderForAdapterPosition(1) != null);
        keyarts.findViewHolderForAdapterPosition(1).itemView.performClick();
        CollectionGridActivity grid = host.until(CollectionGridActivity.class);
        host.until("its titles", () -> grid(grid).equals(Arrays.asList(70002, 70008, 70006)));
        assertEquals("Calm films for a night in.", ((TextView) grid.findViewById(R.id.collection_description)).getText().toString());
        View all = grid.findViewById(R.id.all_discs_button);
        TextView allText = grid.findViewById(R.id.all_discs_textview);
        host.until("the add-all button", () -> all.getVisibility() == View.VISIBLE);
        host.run(500);
        // The first click adds all the collection's titles to the P-LISTER profile's active queue,
        // and the label turns to "In Queue".
        all.performClick();
        host.until("all in the queue", () -> AppHost.portal.profile("P-LISTER").get("activeQueue").toString().contains("70008")
                && AppHost.portal.profile("P-LISTER").get("activeQueue").toString().contains("70006"));
        host.until("the button in queue", () -> allText.getText().toString().equals("In Queue"));
        host.run(500);
        // A second click on the same button removes them again, checked by 70008 leaving the
        // queue.
        all.performClick();
        host.until("all removed", () -> !AppHost.portal.profile("P-LISTER").get("activeQueue").toString().contains("70008"));
    }

    @Test public void aFailedCollectionLoadRetriesTheCollection() {
        // The collection request is set to fail once before each opening, and each collection must
        // still load its lists or titles.
        AppHost.locked(() -> AppHost.portal.data().putArray("failOnce").add("/titles/getCollection"));
        com.elmenix.kryten.global.util.Kryten.redirectToCollectionActivity(home, "Space Classics", "space-classics", 3, false);
        CollectionRowActivity rows = host.until(CollectionRowActivity.class);
        LinearLayout rowLayout = rows.findViewById(R.id.row_layout);
        host.until("the collection's lists", () -> rowLayout.getChildCount() >= 6);
        List<String> texts = new ArrayList<>();
        texts(rowLayout, texts);
        assertTrue(texts.toString(), texts.contains("Feature films") && texts.contains("Cult picks"));
        host.until("the spinner gone", () -> rows.findViewById(R.id.loading_spinner_modal) == null);
        AppHost.locked(() -> AppHost.portal.data().putArray("failOnce").add("/titles/getCollection"));
        com.elmenix.kryten.global.util.Kryten.redirectToCollectionActivity(rows, "Quiet Nights", "quiet-nights", 1, false);
        CollectionGridActivity grid = host.until(CollectionGridActivity.class);
        host.until("its titles", () -> grid(grid).equals(Arrays.asList(70002, 70008, 70006)));
        host.until("the add-all button", () -> grid.findViewById(R.id.all_discs_button).getVisibility() == View.VISIBLE);
        host.run(500);
        grid.findViewById(R.id.all_discs_button).performClick();
        host.until("all in the queue", () -> AppHost.portal.profile("P-LISTER").get("activeQueue").toString().contains("70008"));
        // Three failures are queued for the collection list request before the collections screen
        // opens.
        AppHost.locked(() -> AppHost.portal.data().putArray("failOnce").add("/titles/getCollectionList")
                .add("/titles/getCollectionList").add("/titles/getCollectionList"));
        CollectionActivity collections = fromDrawer(grid, R.id.nav_collection, CollectionActivity.class);
        host.until("the failure told", () -> AppHost.dialog(collections) != null);
        // One of the three entries is expected to be left, and the spinner gone, once the error
        // dialog shows.
        assertEquals("one retry before it", 1, (int) AppHost.locked(() -> AppHost.portal.data().get("failOnce").size()));
        assertNull(collections.findViewById(R.id.loading_spinner_modal));
    }

    /**
     * Unlike AppStart's printer, this collects every TextView's text, hidden ones included, depth
     * first in child order.
     */
    static void texts(View v, List<String> into) {
        if (v instanceof TextView)
            into.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                texts(((android.view.ViewGroup) v).getChildAt(i), into);
    }
}
