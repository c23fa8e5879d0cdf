/*
 * Builds a search screen in which a SearchView drives a SearchResultListFragment and six tabs pick
 * the result category. Every text change or submit swaps the search view's close button for a
 * loading icon and asks the fragment to refresh. hideProgressBar reverses that swap and is not
 * called within this class. The fragment's tab position is what swipes read. Tab taps, swipes and
 * the close button all push the new position into the fragment through switchTab. All setup runs
 * in createSearchView inside one try block, so a failure there is logged to Crashlytics instead of
 * crashing.
 */
package com.elmenix.kryten.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.activities.DvdAppCompatActivity;
import com.elmenix.kryten.global.ui.OnOneClickListener;
import com.elmenix.kryten.global.util.Kryten;
import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

public class SearchActivity extends DvdAppCompatActivity {
    private static String TAG = "SearchActivity";
    /**
     * Reused from the fragment manager when the activity is recreated, otherwise created and added
     * in createSearchView.
     */
    private SearchResultListFragment fragment;
    private ImageView closeButton;
    private RelativeLayout loadingIcon;
    /**
     * spin and cross hold the latest fade animators; hideProgressBar cancels cross so a pending
     * fade-out cannot show the loading icon again.
     */
    ViewPropertyAnimator spin;
    ViewPropertyAnimator cross;
    private SearchView searchView;

    public static Intent newIntent(Context context) {
        return new Intent(context, SearchActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        createSearchView();
    }

    private void createSearchView() {
        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull fails at once if setSupportActionBar did not install an action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);

        searchView = findViewById(R.id.searchView);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // The search text field gets the activated underline drawable, tinted dark grey.
        searchView.findViewById(R.id.search_src_text).setBackgroundResource(R.drawable.abc_textfield_search_activated_mtrl_alpha);
        searchView.findViewById(R.id.search_src_text).getBackground().setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN);
        FragmentManager fm = getSupportFragmentManager();
        // Looking the fragment up first keeps a recreated activity from adding a second copy on
        // top of the restored one.
        fragment = (SearchResultListFragment) fm.findFragmentById(R.id.fragment_search_container);

        try {
            if (fragment == null) {
                fragment = new SearchResultListFragment();
                fm.beginTransaction()
                        .add(R.id.fragment_search_container, fragment)
                        .commit();
            }

            searchView.setFocusable(false);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // On submit, the indicator is shown and the keyboard hidden. An exception from
                    // a missing focused view is swallowed so the refresh below still runs.
                    showProgressBar();
                    InputMethodManager imm = (InputMethodManager) SearchActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (imm != null && imm.isActive()) {
                        try {
                            View view = Objects.requireNonNull(getCurrentFocus());
                            imm.hideSoftInputFromWindow(view
                                    .getWindowToken(), 0);
                        } catch (Exception e) {
                        }
                    }

                    fragment.refreshResult(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    showProgressBar();
                    fragment.refreshResult(query);
                    return true;
                }
            });

            // The close button's parent is kept so the loading icon can be placed beside it later.
            ImageView closeButtonTemp = searchView.findViewById(R.id.search_close_btn);
            ViewGroup closeButtonParent = null;
            if (closeButtonTemp != null) {
                closeButtonParent = (ViewGroup) closeButtonTemp.getParent();
            }

            TabLayout tabLayout = findViewById(R.id.search_tab_layout);
            // Tab positions 0 to 5 follow this order; onSwipeLeft's bound of 6 and the messages in
            // SearchNoResultHolder use the same numbering.
            tabLayout.addTab(tabLayout.newTab().setText("ALL"));
            tabLayout.addTab(tabLayout.newTab().setText("MOVIES"));
            tabLayout.addTab(tabLayout.newTab().setText("TV"));
            tabLayout.addTab(tabLayout.newTab().setText("PEOPLE"));
            tabLayout.addTab(tabLayout.newTab().setText("GENRES"));
            tabLayout.addTab(tabLayout.newTab().setText("COLLECTIONS"));

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    InputMethodManager imm = (InputMethodManager) SearchActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (imm != null && imm.isActive() && getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(), 0);
                    }
                    ((androidx.appcompat.widget.SearchView) findViewById(R.id.searchView)).clearFocus();
                    // The fragment is told the new position; TabLayout calls onTabSelected only
                    // for a change, so a reselected tab does not reach here.
                    fragment.switchTab(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            // Clicks on the close button replace its default behaviour: the query is emptied
            // without submitting, tab 0 is selected and trending results are loaded.
            closeButton = searchView.findViewById(R.id.search_close_btn);
            closeButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    ((androidx.appcompat.widget.SearchView) findViewById(R.id.searchView)).setQuery("", false);
                    TabLayout tabLayout = findViewById(R.id.search_tab_layout);
                    TabLayout.Tab trendTabTemp = tabLayout.getTabAt(0);
                    if (trendTabTemp != null) {
                        trendTabTemp.select();
                    }
                    fragment.getTrendingResult();
                }
            });
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            // The loading icon sits next to the close button and starts hidden until
            // showProgressBar swaps them.
            loadingIcon = (RelativeLayout) layoutInflater.inflate(R.layout.loading_icon, null);
            if (closeButtonParent != null) {
                closeButtonParent.addView(loadingIcon);
            }
            loadingIcon.setVisibility(View.GONE);

            GestureDetector gesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                       float velocityY) {
                    try {
                        // A fling moving more than 250 px vertically is ignored. Otherwise more
                        // than 100 px horizontally at over 50 px/s counts as a swipe. Example: x
                        // from 400 to 250 gives diff 150, a left swipe to the next tab.
                        float diffAbs = Math.abs(e1.getY() - e2.getY());
                        float diff = e1.getX() - e2.getX();

                        if (diffAbs > 250) {
                            return false;
                        }

                        // Left swipe
                        if (diff > 100.0f && Math.abs(velocityX) > 50.0f) {
                            SearchActivity.this.onSwipeLeft();

                            // Right swipe
                        } else if (-diff > 100.0f && Math.abs(velocityX) > 50.0f) {
                            SearchActivity.this.onSwipeRight();
                        }
                    } catch (Exception e) {
                        // Failures inside fling handling are only logged, such as a null start
                        // event.
                        Log.e(TAG, e.getMessage());
                    }
                    return false;
                }
            });

            View rootView = findViewById(R.id.searchRootView);
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gesture.onTouchEvent(event);
                }
            });
        } catch (Exception e) {
            Kryten.logToFirebaseCrashlytics("Could not commit fragment transaction", e);
        }
    }

    public void showProgressBar() {
        // Fades the close button out over 100 ms, then hides it and shows the loading icon fading
        // in.
        cross = closeButton.animate().alpha(0f).setDuration(100).withEndAction(new Runnable() {
            @Override
            public void run() {
                loadingIcon.animate().alpha(1).setDuration(100);
                closeButton.setVisibility(View.GONE);
                loadingIcon.setVisibility(View.VISIBLE);
            }
        });
        cross.start();
    }

    public void hideProgressBar() {
        // Fades the loading icon out, then restores the close button. Cancelling cross stops its
        // end action, so a fade-out still running cannot swap the icon back in afterwards.
        spin = loadingIcon.animate().alpha(0f).setDuration(100).withEndAction(new Runnable() {
            @Override
            public void run() {
                closeButton.animate().alpha(1).setDuration(100);
                loadingIcon.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
            }
        });
        spin.start();
        if (cross != null) {
            cross.cancel();
        }
    }

    public void onSwipeRight() {
        // Right swipe moves one tab back; at position 0 nothing changes.
        int index = fragment.getTabPosition();
        if (index > 0) {
            index--;
            TabLayout tabLayout = findViewById(R.id.search_tab_layout);
            TabLayout.Tab trendTabTemp = tabLayout.getTabAt(index);
            trendTabTemp.select();
            fragment.switchTab(index);
        }
    }

    public void onSwipeLeft() {
        int index = fragment.getTabPosition();
        // Example: at position 5 the index becomes 6, which fails the check, so the last tab stays
        // selected.
        index++;
        // Moves to the next tab only while the new index stays below 6.
        if (index < 6) {
            TabLayout tabLayout = findViewById(R.id.search_tab_layout);
            TabLayout.Tab trendTabTemp = tabLayout.getTabAt(index);
            trendTabTemp.select();
            fragment.switchTab(index);
        }
    }

    /**
     * Removes focus from the search text field and hides the keyboard if some view still holds
     * focus.
     */
    public void clearFocus() {
        View focusTemp = searchView.findViewById(R.id.search_src_text);
        focusTemp.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items are not handled here; up navigation is handled in onSupportNavigateUp.
        return false;
    }

    @Override
    public boolean onSearchRequested() {
        // The search key is consumed without opening the system search dialog.
        return true;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // A null intent is replaced by an empty one before it reaches the superclass.
        super.startActivityForResult(intent == null ? new Intent() : intent, requestCode);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
