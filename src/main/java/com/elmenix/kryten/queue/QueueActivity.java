/*
 * Hosts the queue tabs, with a ViewPager fed by QueueFragmentPagerAdapter and a TabLayout bound to
 * it, and can open a tab given as an intent extra. A successful profile switch recreates the
 * activity so the queue loads again. The rating modal is hidden when the activity pauses or a new
 * tab is selected. As a LoadingSpinnerActivity it reports whether content has loaded and where the
 * spinner overlay goes. notifyRatingsChanged makes the selected tab fetch fresh data.
 */
package com.elmenix.kryten.queue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.activities.DvdAppCompatMenuActivity;
import com.elmenix.kryten.global.activities.LoadingSpinnerActivity;
import com.elmenix.kryten.global.ui.starbar.RatableStarbarModal;
import com.google.android.material.tabs.TabLayout;

public class QueueActivity extends DvdAppCompatMenuActivity implements LoadingSpinnerActivity, TabLayout.OnTabSelectedListener {

    protected static final String TAG = "QueueActivity";
    // Member variables
    protected QueueFragmentPagerAdapter fragmentPagerAdapter;
    protected TabLayout tabLayout;
    protected ViewPager pager;

    /**
     * False until setContentLoaded is called; hasFinishedLoading returns this value.
     */
    protected boolean isContentLoaded;

    /**
     * onCreate reads the extra under the same literal value.
     */
    public static final String INTENT_TAB_INDEX = "selectTabIndex";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_queue);

        pager = findViewById(R.id.queuePager);

        if (pager != null) {
            fragmentPagerAdapter = new QueueFragmentPagerAdapter(getSupportFragmentManager(), this);
            pager.setAdapter(fragmentPagerAdapter);
        }

        tabLayout = findViewById(R.id.queueTabLayout);
        if (tabLayout != null) {
            // The listener is added before setupWithViewPager builds the tabs from the pager
            // adapter, so later tab selections reach onTabSelected.
            tabLayout.addOnTabSelectedListener(this);
            tabLayout.setupWithViewPager(pager);
        }

        setupAppBarAndMenu();

        // Enable the 'UP' Button on the App bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Select the tab given in the intent extras, if any
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && tabLayout != null) {
           // getInt returns 0 when the key is missing, so the first tab is chosen; an index out of
           // range gives a null tab and nothing is selected.
           Integer tabIndex = bundle.getInt("selectTabIndex");
           // get tabs from layout
            TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);

            if (tab != null) {
                tab.select();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SWITCH_PROFILE_REQUEST carries the result of a profile switch. On success the activity is
        // recreated to load that profile's queue, so the base class, which would go Home, is
        // left out for it.
        if (requestCode != SWITCH_PROFILE_REQUEST) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == SWITCH_PROFILE_REQUEST) {
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "Profile switch restarting Queue activity");
                activeQueueCount = -1;  // Force counter update
                closeMenu();
                recreate(); // Restart the activity to get updated Queue
            } else if (resultCode == RESULT_CANCELED) {
                closeMenu();
            }
        }
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept in the inherited field before the menu is inflated and the toolbar is wired.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.queue_options_menu_items, menu);

        setQueueCountAndToolbarButtonListeners();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the rating modal so it is not left open over a paused screen.
        RatableStarbarModal modal = findViewById(R.id.ratable_starbar_modal);
        if ( modal != null ) {
            modal.hide();
        }
    }

    /**
     * Shows a message with no action button.
     */
    public static void showSnackBar(Activity activity, String msg, int length) {
        showSnackBar(activity, msg, length, null, null);
    }

    public static void showSnackBar(Activity activity, String msg, int length, @StringRes int actionMsgId, View.OnClickListener listener) {
        // Resolves the string resource to its label, then calls the inherited overload that takes
        // a label and a listener.
        String actionLabel = activity.getApplicationContext().getString(actionMsgId);
        showSnackBar(activity, msg, length, actionLabel, listener);
    }

    @Override
    public boolean hasFinishedLoading() {
        return isContentLoaded;
    }

    @Override
    public View getSpinnerModalRootView() {
        return findViewById(R.id.queuePagerContainer);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Hides the rating modal so it does not stay over a different tab.
        RatableStarbarModal modal = findViewById(R.id.ratable_starbar_modal);
        if ( modal != null ) {
            modal.hide();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    public void notifyRatingsChanged() {
        Log.d(TAG, "@@ notifyRatingsChanged in queue activity");

        // Refresh the currently selected tab of the Queue
        final QueueBaseFragment fragment = ((QueueBaseFragment)fragmentPagerAdapter.getItem(tabLayout.getSelectedTabPosition()));
        // A zero-delay post to the main looper runs the fetch after the current main-thread work,
        // even when called from another thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fragment.fetchData(true);
            }
        }, 0);

    }

    public void setContentLoaded() {
        this.isContentLoaded = true;
    }

    /**
     * Catches and logs any exception from a layout pass, so that pass is left unfinished instead
     * of crashing; QueueActiveFragment uses it for its list.
     */
    static class LinearLayoutManagerWrapper extends LinearLayoutManager {

        private static final String TAG = "LLMWrapper";

        LinearLayoutManagerWrapper(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                Log.e(TAG, "Exception in LinearLayoutManagerWrapper");
            }
        }
    }
}
