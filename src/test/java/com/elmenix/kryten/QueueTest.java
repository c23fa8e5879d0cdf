/*
 * Opens the queue screen for a signed-in member and checks its four tabs and the actions on its
 * rows: reordering by drag and by a row's sheet, moving a series disc alone or with its season,
 * removing with undo, changing format, filtering after a pull-down, and reporting a problem. The
 * @Before method signs in, opens QueueActivity from Home's toolbar and keeps it in queue. list,
 * tabOf and tab find the list of the tab shown now, row waits for a bound row, and sheet opens a
 * row's options dialog. Outcomes are read from the P-LISTER profile's stored queues, in order,
 * through active() or direct profile reads.
 */
package com.elmenix.kryten;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import com.elmenix.kryten.global.activities.WebViewActivity;
import com.elmenix.kryten.queue.QueueActivity;
import com.elmenix.kryten.queue.ReportProblemActivity;
import com.elmenix.kryten.titles.MovieDetailActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.tabs.TabLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** J32-J37: the queue screen, signed in, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1400dp")
public class QueueTest {
    AppHost host;
    QueueActivity queue;

    @Before public void openQueue() throws Exception {
        host = new AppHost();
        AppHost.locked(() -> AppHost.portal.data().with("config").put("network_alert_interval", "0"));
        HomeActivity home = host.signIn("lister@example.com", "rimmer123");
        androidx.appcompat.widget.Toolbar bar = home.findViewById(R.id.toolbar);
        // The click goes to the action view of the menu item, so the test waits until the toolbar
        // menu holds that item and lets 1200 ms run before clicking it.
        host.until("the queue action", () -> bar.getMenu().findItem(R.id.action_queue) != null);
        host.run(1200);
        bar.getMenu().findItem(R.id.action_queue).getActionView().performClick();
        queue = host.until(QueueActivity.class);
    }

    /**
     * Reads activeQueue under AppHost.locked and maps it to ids in stored order, so index 0 is the
     * top of the queue; tests compare the result with Arrays.asList, so both order and content
     * count.
     */
    static List<Integer> active() {
        List<Integer> ids = new ArrayList<>();
        AppHost.locked(() -> AppHost.portal.profile("P-LISTER").get("activeQueue")).forEach(e -> ids.add(e.get("id").asInt()));
        return ids;
    }

    /** The list of the tab shown now. */
    RecyclerView list() {
        // A ViewPager can keep several tab fragments alive with their views. A list counts only if
        // its fragment is resumed, marked visible to the user, and maps by tabOf to the pager's
        // current item. The method returns null while no fragment qualifies, which the waits in
        // tab() allow for.
        ViewPager pager = queue.findViewById(R.id.queuePager);
        for (Fragment f : queue.getSupportFragmentManager().getFragments())
            if (f.getView() != null && f.isResumed() && f.getUserVisibleHint()) {
                RecyclerView r = f.getView().findViewById(R.id.queueRecyclerView);
                if (r != null && pager.getCurrentItem() == tabOf(f))
                    return r;
            }
        return null;
    }

    int tabOf(Fragment f) {
        String n = f.getClass().getSimpleName();
        // Maps a fragment by substrings of its class name, tested in this order: a name containing
        // "Active" gives 0, "AtHome" 1, "Saved" 2, and any other name 3. A name containing both
        // "Active" and "Saved" gives 0.
        return n.contains("Active") ? 0 : n.contains("AtHome") ? 1 : n.contains("Saved") ? 2 : 3;
    }

    RecyclerView tab(int index, int count) {
        ((TabLayout) queue.findViewById(R.id.queueTabLayout)).getTabAt(index).select();
        // The exact item count is part of the wait, so each call also checks what that tab holds;
        // the list is looked up again afterwards, so the caller gets the one shown now.
        host.until("tab " + index + " with " + count + " items", () -> list() != null && list().getAdapter() != null
                && list().getAdapter().getItemCount() == count);
        return list();
    }

    View row(RecyclerView list, int position) {
        host.until("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens a row's "…" sheet. */
    Dialog sheet(RecyclerView list, int position, int moreId) {
        // moreId differs by tab: textViewOptions on active rows, saved_item_more on saved rows and
        // shipped_item_more on rows at home. The wait takes the most recently created dialog and
        // requires it to be showing.
        row(list, position).findViewById(moreId).performClick();
        host.until("the sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String snackbar(Activity a) {
        TextView t = a.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        // Returns "" while the window has no snackbar text view, so checks with contains() simply
        // keep waiting.
        return t == null ? "" : t.getText().toString();
    }

    @Test public void queueShowsItsFourTabs() {
        // The four tabs hold 5, 2, 1 and 3 items. Tab 0 is selected again so that the row is taken
        // from the list shown now, and its box art opens title 70002.
        RecyclerView active = tab(0, 5);
        tab(1, 2);
        tab(2, 1);
        tab(3, 3);
        active = tab(0, 5);
        row(active, 0).findViewById(R.id.queue_item_movie_boxart).performClick();
        MovieDetailActivity title = host.until(MovieDetailActivity.class);
        assertEquals(70002, title.getIntent().getIntExtra("movieId", 0));
    }

    @Test public void dragMoveToTopAndMoveToPosition() {
        RecyclerView active = tab(0, 5);
        ItemTouchHelper helper = null;
        // The helper is found among the list's item decorations, and its callback is read from the
        // private field mCallback. Calling onMove and then clearView stands for a finished drag,
        // so no touch events are needed.
        for (int i = 0; i < active.getItemDecorationCount(); i++)
            if (active.getItemDecorationAt(i) instanceof ItemTouchHelper)
                helper = (ItemTouchHelper) active.getItemDecorationAt(i);
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(helper, "mCallback");
        host.until("rows", () -> active.findViewHolderForAdapterPosition(1) != null);
        RecyclerView.ViewHolder first = active.findViewHolderForAdapterPosition(0);
        // Dropping row 0 onto row 1 swaps the first two: the stored order 70002, 70004, 80011,
        // 80012, 70007 becomes the one the next wait expects.
        drag.onMove(active, first, active.findViewHolderForAdapterPosition(1));
        drag.clearView(active, first);
        host.until("the drop saved", () -> active().equals(Arrays.asList(70004, 70002, 80011, 80012, 70007)));

        host.run(1500);
        // Row 4 is 70007, the last item, so "move to top" must put it first.
        Dialog sheet = sheet(active, 4, R.id.textViewOptions);
        sheet.findViewById(R.id.q_movetop_button).performClick();
        host.until("moved to the top", () -> active().get(0) == 70007);

        host.run(1500);
        // Row 0 is now 70007. The dialog takes a one-based position, so typing "3" must leave it
        // at index 2 of active().
        sheet = sheet(active, 0, R.id.textViewOptions);
        sheet.findViewById(R.id.q_movetopos_button).performClick();
        // AppHost.dialog returns an object whose getDialog() gives the dialog that is showing,
        // here the position prompt.
        host.until("the position dialog", () -> AppHost.dialog(queue) != null);
        Dialog d = AppHost.dialog(queue).getDialog();
        ((EditText) d.findViewById(R.id.inputText)).setText("3");
        d.findViewById(R.id.okButton).performClick();
        host.until("moved to 3", () -> active().indexOf(70007) == 2);
    }

    @Test public void seriesDiscMovesAloneOrWithItsSeason() {
        RecyclerView active = tab(0, 5);
        // Row 3 holds 80012, which belongs to a season together with 80011. Moving it to the top
        // asks whether to move the disc alone (accept) or the whole season (decline).
        Dialog sheet = sheet(active, 3, R.id.textViewOptions);
        sheet.findViewById(R.id.q_movetop_button).performClick();
        host.until("the disc-or-season question", () -> AppHost.dialog(queue) != null);
        AppHost.dialog(queue).getDialog().findViewById(R.id.acceptButton).performClick();
        // Accepting moves only 80012: 70002, 70004, 80011, 80012, 70007 becomes 80012, 70002,
        // 70004, 80011, 70007.
        host.until("this disc only", () -> active().equals(Arrays.asList(80012, 70002, 70004, 80011, 70007)));
        host.run(1500);
        // Row 3 is now 80011; declining must bring both season discs into the first two places, in
        // either order.
        sheet = sheet(active, 3, R.id.textViewOptions);
        sheet.findViewById(R.id.q_movetop_button).performClick();
        host.until("the question again", () -> AppHost.dialog(queue) != null);
        AppHost.dialog(queue).getDialog().findViewById(R.id.declineButton).performClick();
        host.until("the entire season", () -> active().subList(0, 2).containsAll(Arrays.asList(80011, 80012)));
    }

    @Test public void removeThenUndoPutsItBack() {
        RecyclerView active = tab(0, 5);
        Dialog sheet = sheet(active, 1, R.id.textViewOptions);
        // Row 1 is 70004. After removal the list must show four rows, and the snackbar's action is
        // the undo.
        sheet.findViewById(R.id.q_remove_button).performClick();
        host.until("removed", () -> !active().contains(70004));
        host.until("the four others shown", () -> active.getAdapter().getItemCount() == 4);
        host.until("the undo snackbar", () -> snackbar(queue).contains("has been removed"));
        queue.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        // indexOf 1 is the second place of the queue, the place the disc held before removal.
        host.until("back at position 2", () -> active().indexOf(70004) == 1);
        // Undo must also restore the item's format, "DD", and not only its place.
        assertEquals("still a DVD", "DD", AppHost.locked(() -> AppHost.portal.profile("P-LISTER").get("activeQueue").get(1).get("format").asText()));
        RecyclerView saved = tab(2, 1);
        host.run(1000);
        // The saved tab has its own "more" button and remove button; success is read from the
        // stored savedQueue becoming empty.
        Dialog savedSheet = sheet(saved, 0, R.id.saved_item_more);
        savedSheet.findViewById(R.id.q_saved_remove_button).performClick();
        host.until("removed from saved", () -> AppHost.portal.profile("P-LISTER").get("savedQueue").size() == 0);
    }

    @Test public void changingFormatToBluray() {
        RecyclerView active = tab(0, 5);
        Dialog sheet = sheet(active, 4, R.id.textViewOptions);
        sheet.findViewById(R.id.q_changeformat_button).performClick();
        // Row 4 is index 4 of the stored queue, whose format must change to "BR".
        host.until("Blu-ray", () -> AppHost.portal.profile("P-LISTER").get("activeQueue").get(4).get("format").asText().equals("BR"));
    }

    @Test public void pullingDownFiltersTheQueue() {
        RecyclerView active = tab(0, 5);
        // The list's grandparent is the tab page. The private mListener of its SwipeRefreshLayout
        // is invoked directly instead of a pull gesture.
        View page = (View) active.getParent().getParent();
        SwipeRefreshLayout refresh = page.findViewById(R.id.queueRefreshView);
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(refresh, "mListener");
        pull.onRefresh();
        host.run(200);
        assertEquals(View.VISIBLE, page.findViewById(R.id.queue_search_layout).getVisibility());
        ((SearchView) page.findViewById(R.id.queue_search_view)).setQuery("space", false);
        // The query "space" narrows the 5 active rows to 2.
        host.until("two matches", () -> active.getAdapter().getItemCount() == 2);
    }

    @Test public void reportingADiscProblemOpensTheWebsiteForm() {
        // Tab 1 lists the discs at home. The unplayable action opens ReportProblemActivity, whose
        // web form URL must carry movieId 70009, line_id 5001 and action Damaged; startsWith
        // allows further parameters.
        RecyclerView atHome = tab(1, 2);
        Dialog sheet = sheet(atHome, 0, R.id.shipped_item_more);
        sheet.findViewById(R.id.q_unplayable_button).performClick();
        ReportProblemActivity report = host.until(ReportProblemActivity.class);
        android.webkit.WebView web = report.findViewById(R.id.webview);
        host.until("the form", () -> org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl() != null);
        String url = org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.netflix.com/ReportProblem?src=android&movieId=70009&line_id=5001&action=Damaged"));
        Object callback = org.robolectric.Shadows.shadowOf(web).getJavascriptInterface("androidCallback");
        // handleDone is the page's callback for a finished form and must bring the app back to
        // QueueActivity.
        ReflectionHelpers.callInstanceMethod(callback, "handleDone");
        host.until(QueueActivity.class);
    }
}
