/*
 * Checks the title detail screens for movies and shows: what they display, queue changes made from
 * their disc buttons, rating, the trailer and its watch reports, formats, sharing, and reading,
 * voting on and writing reviews. Before every test a fresh AppHost signs in. open() jumps to a
 * title with Kryten.redirectToTitleDetailActivity and waits for the page to be ready. Some tests
 * add request paths to the portal data arrays "gone" or "failOnce" and then check that the screen
 * still copes. Queue effects are read with position(), a one-based place taken from a copy of the
 * stored queue.
 */
package com.elmenix.kryten;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.elmenix.kryten.global.ui.DiscPickerButton;
import com.elmenix.kryten.global.ui.starbar.IndicatorStarbar;
import com.elmenix.kryten.global.ui.starbar.RatableStarbar;
import com.elmenix.kryten.global.util.Kryten;
import com.elmenix.kryten.titles.MovieDetailActivity;
import com.elmenix.kryten.titles.ShowDetailActivity;
import com.elmenix.kryten.titles.TitleFormatsActivity;
import com.elmenix.kryten.titles.TrailerActivity;
import com.elmenix.kryten.titles.reviews.AllReviewsActivity;
import com.elmenix.kryten.titles.reviews.ConfirmReviewActivity;
import com.elmenix.kryten.titles.reviews.ReadReviewActivity;
import com.elmenix.kryten.titles.reviews.WriteReviewActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.wefika.flowlayout.FlowLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J22-J31: title pages, the queue from them, rating, trailer, formats, sharing and reviews. */
@RunWith(RobolectricTestRunner.class)
public class TitleTest {
    AppHost host;

    @Before public void signIn() throws Exception {
        host = new AppHost();
        AppHost.locked(() -> AppHost.portal.data().with("config").put("network_alert_interval", "0"));
        host.signIn("lister@example.com", "rimmer123");
    }

    <T extends Activity> T open(int id, Class<T> page) {
        // The starting activity is remembered so the wait needs a new one of the requested class;
        // opening a movie from a movie page would otherwise match at once. The isInstance test in
        // the wait is what makes the cast below hold.
        Activity from = host.current();
        Kryten.redirectToTitleDetailActivity(from, id, false);
        host.until(page.getSimpleName(), () -> host.current() != from && page.isInstance(host.current()));
        @SuppressWarnings("unchecked") T t = (T) host.current();
        // A page counts as ready once its title text is non-empty and loading_spinner_modal is
        // gone from the view tree.
        host.until("the title shown", () -> ((TextView) t.findViewById(R.id.title_name)).getText().length() > 0);
        host.until("the spinner gone", () -> t.findViewById(R.id.loading_spinner_modal) == null);
        return t;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the snackbar the screen shows, or "". */
    static String snackbar(Activity a) {
        TextView t = a.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return t == null ? "" : t.getText().toString();
    }

    static JsonNode queue(String name) {
        // Returns the live profile node, without a lock or a copy; position() copies it under
        // AppHost.locked.
        return AppHost.portal.profile("P-LISTER").get(name);
    }

    static int position(String queue, int id) {
        // The queue is copied under the lock so the loop reads a snapshot that stays fixed while
        // the app changes the stored queue.
        JsonNode q = AppHost.locked(() -> queue(queue).deepCopy());
        // Gives a one-based place, or 0 when the id is absent: a queue of 70002, 70004, 70003
        // gives 3 for 70003 and 0 for 70011.
        for (int i = 0; i < q.size(); i++)
            if (q.get(i).get("id").asInt() == id)
                return i + 1;
        return 0;
    }

    @Test public void moviePageShowsTheTitle() {
        // Besides the texts, the page must show 3 genre chips, 3 similar titles, 3 cast members,
        // some preview reviews, a rating of 4 within 0.01 and a trailer.
        MovieDetailActivity page = open(70001, MovieDetailActivity.class);
        assertEquals("Red Dwarf Rising", text(page, R.id.title_name));
        assertEquals("2021", text(page, R.id.title_year));
        assertTrue(text(page, R.id.title_synopsis).startsWith("Red Dwarf Rising: a story"));
        assertEquals(3, ((FlowLayout) page.findViewById(R.id.genres_and_moods_view)).getChildCount());
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.sims_recycler_view)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.cast_recycler_view)).getAdapter().getItemCount());
        assertTrue(((TableLayout) page.findViewById(R.id.tdp_preview_reviews_table)).getChildCount() > 0);
        assertEquals(4f, ((IndicatorStarbar) page.findViewById(R.id.indicator_starbar)).getRating(), 0.01);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tdp_trailer_view).getVisibility());
        ShowDetailActivity show = open(80021, ShowDetailActivity.class);
        assertEquals("Space Corps", text(show, R.id.title_name));
        // A show without a trailer hides the trailer view, and its genre chips must be added only
        // once, 3 in all.
        assertEquals("no trailer", View.GONE, show.findViewById(R.id.tdp_trailer_view).getVisibility());
        assertEquals("one set of genre chips", 3, ((FlowLayout) show.findViewById(R.id.genres_and_moods_view)).getChildCount());
    }

    @Test public void aFailedReviewsRequestStillShowsTheTitle() {
        // Adding the reviews path to the portal's "gone" array makes that request misbehave; the
        // page must still load, with its reviews section GONE.
        AppHost.locked(() -> AppHost.portal.data().putArray("gone").add("/reviews/reviewdetail"));
        MovieDetailActivity page = open(70002, MovieDetailActivity.class);
        assertEquals("The Last Lighthouse", text(page, R.id.title_name));
        assertEquals(View.GONE, page.findViewById(R.id.tdp_reviews).getVisibility());
    }

    @Test public void discButtonAddsMovesToTopAndRemoves() {
        MovieDetailActivity page = open(70003, MovieDetailActivity.class);
        page.findViewById(R.id.mdp_disc_button).performClick();
        // The add must report position 6 and store the title at that place; the snackbar's action
        // then moves it to the top.
        host.until("the added snackbar", () -> snackbar(page).startsWith("Added to Queue in position #6"));
        assertEquals(6, position("activeQueue", 70003));
        page.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        host.until("moved to the top", () -> position("activeQueue", 70003) == 1);
        host.run(1000);
        // A click on a title that is already queued removes it, leaving position 0.
        page.findViewById(R.id.mdp_disc_button).performClick();
        host.until("removed", () -> position("activeQueue", 70003) == 0);
        // Title 70011 goes to the saved queue instead, with its own snackbar text.
        MovieDetailActivity saved = open(70011, MovieDetailActivity.class);
        saved.findViewById(R.id.mdp_disc_button).performClick();
        host.until("saved", () -> position("savedQueue", 70011) > 0);
        host.until("the saved snackbar", () -> snackbar(saved).equals("Added to Saved Queue"));
    }

    @Test public void seasonAndDiscGoToTheQueue() {
        // season 2 can't ship now: its discs go to the saved queue
        synchronized (AppHost.portal) {
            JsonNode season2 = AppHost.portal.data().get("titles").get(12).get("seasons").get(1);
            for (JsonNode t : new JsonNode[]{season2, season2.get("discs").get(0), season2.get("discs").get(1)})
                ((com.fasterxml.jackson.databind.node.ObjectNode) t).put("canShip", false);
        }
        ShowDetailActivity show = open(80001, ShowDetailActivity.class);
        LinearLayout discs = show.findViewById(R.id.disc_layout);
        RecyclerView seasons = show.findViewById(R.id.season_boxart_picker);
        // The condition clicks season 2's box art on every poll until the fourth disc button shows
        // disc 80022, so a click made before the picker was ready is repeated rather than lost.
        host.until("season 2's discs", () -> {
            if (seasons.findViewHolderForAdapterPosition(1) != null && (discs.getChildCount() < 4
                    || ((DiscPickerButton) discs.getChildAt(3).findViewById(R.id.disc_picker_button)).getDiscId() != 80022))
                seasons.findViewHolderForAdapterPosition(1).itemView.performClick();
            return discs.getChildCount() > 3 && ((DiscPickerButton) discs.getChildAt(3).findViewById(R.id.disc_picker_button)).getDiscId() == 80022;
        });
        show.findViewById(R.id.all_discs_button).performClick();
        // Because season 2 cannot ship, the all-discs button saves the season instead of queueing
        // it.
        host.until("the season saved", () -> position("savedQueue", 80022) > 0 && snackbar(show).equals("Added season to Saved Queue"));
        host.run(1500);
        // Child 3 is disc 80022; tapping a saved disc removes it from the saved queue.
        discs.getChildAt(3).findViewById(R.id.disc_picker_button).performClick();
        host.until("the saved disc removed", () -> position("savedQueue", 80022) == 0 && snackbar(show).equals("Removed disc from Saved Queue"));
        host.run(1500);
        // Season 1 is chosen again the same way, until the second disc button shows 80011.
        host.until("season 1's discs", () -> {
            if (discs.getChildCount() < 2 || ((DiscPickerButton) discs.getChildAt(1).findViewById(R.id.disc_picker_button)).getDiscId() != 80011)
                seasons.findViewHolderForAdapterPosition(0).itemView.performClick();
            return discs.getChildCount() > 1 && ((DiscPickerButton) discs.getChildAt(1).findViewById(R.id.disc_picker_button)).getDiscId() == 80011;
        });
        assertTrue(text(show, R.id.disc_picker_header_text), text(show, R.id.disc_picker_header_text).startsWith("Season 1"));
        host.run(500);
        // The season's discs start in the active queue, so the first all-discs click removes 80011
        // and 80012 and the second adds them back.
        show.findViewById(R.id.all_discs_button).performClick();
        host.until("the queued season removed", () -> position("activeQueue", 80011) == 0 && position("activeQueue", 80012) == 0);
        host.run(1500);
        show.findViewById(R.id.all_discs_button).performClick();
        host.until("the season added again", () -> position("activeQueue", 80011) > 0 && position("activeQueue", 80012) > 0);
    }

    @Test public void aFailedSeasonRemovalFreesItsDiscs() {
        ShowDetailActivity show = open(80001, ShowDetailActivity.class);
        LinearLayout discs = show.findViewById(R.id.disc_layout);
        host.until("season 1's discs", () -> discs.getChildCount() > 2);
        // "failOnce" makes the next deleteAll request fail; a dialog must tell the user, every
        // disc button must be usable again, and 80011 must stay queued.
        AppHost.locked(() -> AppHost.portal.data().putArray("failOnce").add("/queue/deleteAll"));
        show.findViewById(R.id.all_discs_button).performClick();
        host.until("the failure told", () -> AppHost.dialog(show) != null);
        for (int i = 0; i < discs.getChildCount(); i++) {
            DiscPickerButton disc = discs.getChildAt(i).findViewById(R.id.disc_picker_button);
            // Not every child of the disc layout holds a picker button, hence the null case.
            assertTrue(disc == null || disc.isEnabledForAction());
        }
        assertTrue(position("activeQueue", 80011) > 0);
    }

    @Test public void ratingNotInterestedAndClearing() {
        MovieDetailActivity page = open(70002, MovieDetailActivity.class);
        IndicatorStarbar stars = page.findViewById(R.id.indicator_starbar);
        // A touch down at (5, 5) on the indicator stars opens the rating modal.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        View modal = page.findViewById(R.id.ratable_starbar_modal);
        host.until("the rating modal", () -> modal.getVisibility() == View.VISIBLE);
        RatableStarbar ratable = modal.findViewById(R.id.ratable_starbar);
        host.until("the modal's title", ratable::isEnabled);
        host.run(500);
        // Calling onRatingChanged with fromUser true stands in for a user picking 3 stars.
        ratable.onRatingChanged(ratable, 3f, true);
        // path() yields a missing node whose asDouble is 0.0 until a rating is stored, so the wait
        // holds until the 3 arrives.
        host.until("the rating kept", () -> AppHost.portal.profile("P-LISTER").get("ratings").path("70002").asDouble() == 3.0);
        modal.findViewById(R.id.not_interested).performClick();
        // "Not interested" is stored as a rating of -3.0, and clearing removes the key altogether.
        host.until("not interested", () -> AppHost.portal.profile("P-LISTER").get("ratings").path("70002").asDouble() == -3.0);
        host.run(1000);
        ratable.setUnrated();
        host.until("cleared", () -> !AppHost.portal.profile("P-LISTER").get("ratings").has("70002"));
        // The shouldRate extra must open the rating modal without a touch, on a new page for
        // 70004.
        Intent rate = new Intent(page, MovieDetailActivity.class).putExtra("movieId", 70004).putExtra("shouldRate", true);
        host.launch(rate);
        MovieDetailActivity toRate = host.until(MovieDetailActivity.class);
        host.until("the modal by itself", () -> toRate != page && toRate.findViewById(R.id.ratable_starbar_modal).getVisibility() == View.VISIBLE);
    }

    @Test public void trailerPlaysTheVideoAndReportsWatching() {
        MovieDetailActivity page = open(70001, MovieDetailActivity.class);
        page.findViewById(R.id.tdp_trailer_view).performClick();
        TrailerActivity trailer = host.until(TrailerActivity.class);
        // Opening the trailer must report startWatching with the trailer's video id; finishing the
        // activity must report endWatching.
        host.until("the start report", () -> AppHost.portal.reports.stream().anyMatch(r -> "startWatching".equals(r.get("action"))));
        // Only the most recent report is read, under the lock.
        assertEquals("Kryt3nTr41l", AppHost.locked(() -> AppHost.portal.reports.get(AppHost.portal.reports.size() - 1).get("ytVideoId")));
        trailer.finish();
        host.until("the end report", () -> AppHost.portal.reports.stream().anyMatch(r -> "endWatching".equals(r.get("action"))));
    }

    @Test public void formatsPageShowsTabsAndWatchStreams() {
        MovieDetailActivity page = open(70001, MovieDetailActivity.class);
        page.findViewById(R.id.tdp_formats_view).performClick();
        TitleFormatsActivity formats = host.until(TitleFormatsActivity.class);

        // The DVD and Blu-ray feature tables must both have rows before the watch action is
        // checked.
        host.until("the DVD and Blu-ray features", () -> ((TableLayout) formats.findViewById(R.id.dvd_features_table)).getChildCount() > 0
                && ((TableLayout) formats.findViewById(R.id.bluray_features_table)).getChildCount() > 0);
        assertEquals(View.VISIBLE, formats.findViewById(R.id.watch_now).getVisibility());
        formats.findViewById(R.id.watch_now).performClick();
        host.run(100);
        // Watching leaves the app; the first intent the host recorded as going outside it must
        // carry the title's watch URL for 70001.
        assertEquals("https://www.netflix.com/title/70001", host.otherIntents.get(0).getDataString());
    }

    @Test public void shareSendsTheTitleLink() {
        MovieDetailActivity page = open(70001, MovieDetailActivity.class);
        androidx.appcompat.widget.Toolbar bar = page.findViewById(R.id.toolbar);
        host.until("the share action", () -> bar.getMenu().findItem(R.id.action_share) != null);
        bar.getMenu().findItem(R.id.action_share).getActionView().performClick();
        host.run(100);
        // The most recent outside intent is the chooser, and EXTRA_INTENT holds the send intent,
        // whose text must contain the title's link.
        Intent chooser = host.otherIntents.get(host.otherIntents.size() - 1);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/Movie/"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("70001"));
    }

    /**
     * This test runs on a short 360dp screen, unlike the tall screens the queue and search tests
     * use, so the review rows can outgrow the scroll view.
     */
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h360dp")
    @Test public void readingReviewsAndPaging() {
        MovieDetailActivity page = open(70001, MovieDetailActivity.class);
        TableLayout previews = page.findViewById(R.id.tdp_preview_reviews_table);
        // Clicks the first preview row in the table, skipping other children such as headers.
        for (int i = 0; i < previews.getChildCount(); i++)
            if (previews.getChildAt(i) instanceof com.elmenix.kryten.global.ui.reviews.PreviewReviewRow) {
                previews.getChildAt(i).performClick();
                break;
            }
        ReadReviewActivity read = host.until(ReadReviewActivity.class);
        host.until("the review text", () -> ((TextView) read.findViewById(R.id.review_text)).getText().length() > 0);
        read.finish();
        host.until(MovieDetailActivity.class);
        page.findViewById(R.id.view_all_reviews).performClick();
        AllReviewsActivity all = host.until(AllReviewsActivity.class);
        LinearLayout rows = all.findViewById(R.id.review_rows_layout);
        host.until("the first page", () -> rows.getChildCount() > 0);
        int first = rows.getChildCount();
        host.run(200); // a frame lays the rows out, so the scroll reaches their bottom
        ScrollView scroll = all.findViewById(R.id.reviews_scroll_view);
        // 100000 is beyond any content height, and the scroll is clamped to the bottom.
        scroll.scrollTo(0, 100000);
        // as the next frame's draw tells the scroll listeners; a page that fails comes on the next scroll
        AppHost.locked(() -> AppHost.portal.data().putArray("failOnce").add("/reviews/reviewdetail"));
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        // The "failOnce" array empties once the portal has used up the failure; a second dispatch
        // must then load the next page.
        host.until("the page failed", () -> AppHost.portal.data().get("failOnce").size() == 0);
        host.run(500);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        host.until("the next page", () -> rows.getChildCount() > first);
        // The retry must ask for page 2, not skip it.
        assertTrue(AppHost.locked(() -> AppHost.portal.requests.stream().anyMatch(r -> r.contains("/reviews/reviewdetail?titleId=70001&pageNum=2"))));
        java.util.List<String> shown = new java.util.ArrayList<>();
        // Rereads the rows on every poll; a set of the texts that is smaller than the list reveals
        // duplicates, so exactly 11 distinct reviews must show.
        host.until("all eleven reviews, each once", () -> {
            shown.clear();
            for (int i = 0; i < rows.getChildCount(); i++)
                if (rows.getChildAt(i) instanceof com.elmenix.kryten.global.ui.reviews.FullReviewRow)
                    shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.review_text)).getText().toString());
            return shown.size() == 11 && new java.util.HashSet<>(shown).size() == 11;
        });
    }

    @Test public void votingAReviewHelpful() {
        MovieDetailActivity page = open(70001, MovieDetailActivity.class);
        page.findViewById(R.id.view_all_reviews).performClick();
        AllReviewsActivity all = host.until(AllReviewsActivity.class);
        LinearLayout rows = all.findViewById(R.id.review_rows_layout);
        host.until("the reviews", () -> rows.getChildCount() > 0);
        View row = rows.getChildAt(0);
        // Builds a second row from the shown row's private review field, with null for the second
        // argument, and checks that both show the same text.
        View made = com.elmenix.kryten.global.util.Reviews.createFullReviewRow(
                org.robolectric.util.ReflectionHelpers.getField(row, "review"), null, all.getLayoutInflater(), rows);
        assertEquals(((TextView) row.findViewById(R.id.review_text)).getText().toString(),
                ((TextView) made.findViewById(R.id.review_text)).getText().toString());
        row.findViewById(R.id.helpful_vote_button).performClick();
        // The vote must be stored for P-LISTER on the first review, and that review's helpfulCount
        // must then read 13.
        host.until("the vote kept", () -> AppHost.portal.data().get("reviews").get(0).path("votes").path("P-LISTER").asText().equals("HELPFUL"));
        assertEquals(13, (int) AppHost.locked(() -> AppHost.portal.data().get("reviews").get(0).get("helpfulCount").asInt()));
    }

    @Test public void aFailedReviewListStillOpensTheWriteScreen() {
        MovieDetailActivity page = open(70001, MovieDetailActivity.class);
        // With the reviews request failing once, the write screen must still open and drop its
        // spinner.
        AppHost.locked(() -> AppHost.portal.data().putArray("failOnce").add("/reviews/reviewdetail"));
        page.findViewById(R.id.write_review_button).performClick();
        WriteReviewActivity write = host.until(WriteReviewActivity.class);
        host.until("the spinner gone", () -> write.findViewById(R.id.loading_spinner_modal) == null);
        write.finish();
        // With the title request failing once, launching the write screen directly for 70002 must
        // show a failure dialog and no spinner.
        AppHost.locked(() -> AppHost.portal.data().putArray("failOnce").add("/titles/moviedetail"));
        com.elmenix.kryten.global.util.Reviews.launchWriteReviewActivity(host.until(MovieDetailActivity.class), "The Last Lighthouse", 70002);
        WriteReviewActivity failed = host.until(WriteReviewActivity.class);
        host.until("the title's failure told", () -> AppHost.dialog(failed) != null);
        assertNull(failed.findViewById(R.id.loading_spinner_modal));
    }

    @Test public void writingAReviewWithRuleErrorsThenSaving() {
        MovieDetailActivity page = open(70001, MovieDetailActivity.class);
        page.findViewById(R.id.write_review_button).performClick();
        WriteReviewActivity write = host.until(WriteReviewActivity.class);
        host.until("the spinner gone", () -> write.findViewById(R.id.loading_spinner_modal) == null);
        ((EditText) write.findViewById(R.id.review_text)).setText("SMEG");
        // The save is clicked through the shadow's clickMenuItem on the options menu item.
        shadowOf(write).clickMenuItem(R.id.save_review);
        host.until("the rule errors", () -> snackbar(write).contains("characters"));
        String review = "A fine film about a mining ship lost in space, with a crew of one man, a hologram and a cat.";
        ((EditText) write.findViewById(R.id.review_text)).setText(review);
        shadowOf(write).clickMenuItem(R.id.save_review);
        ConfirmReviewActivity confirm = host.until(ConfirmReviewActivity.class);
        assertEquals("Thank you for your review. It will be displayed shortly.", text(confirm, R.id.confirm_review_text));
        JsonNode reviews = AppHost.locked(() -> AppHost.portal.data().get("reviews").deepCopy());
        // The saved text must be the last review stored by the portal, read from a copy.
        assertEquals(review, reviews.get(reviews.size() - 1).get("text").asText());
        shadowOf(confirm).clickMenuItem(R.id.done_button);
        host.until(MovieDetailActivity.class);
    }
}
