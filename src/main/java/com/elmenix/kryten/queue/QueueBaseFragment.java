/*
 * Base for the queue tab fragments. It holds the list, refresh, empty-state and search views that
 * subclasses look up, and it switches their visibility from the size of the shown list and the
 * isSearchMode flag. Subclasses load data through fetchData and pass the resulting list to
 * showView. They use the spinner helpers and setContentLoaded to signal the host activity.
 * showView checks every view field for null, while disableSearchView needs mRefreshView to be set
 * already.
 */
package com.elmenix.kryten.queue;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.util.Kryten;

import java.lang.reflect.Field;
import java.util.List;

public abstract class QueueBaseFragment extends Fragment {

    // View definitions
    protected View rootView;
    protected SwipeRefreshLayout mRefreshView;
    protected RecyclerView mRecyclerView;
    protected View emptyView;
    protected View searchLayoutView;
    protected View emptySearchResultView;
    protected SearchView searchView;
    protected ImageView closeButton;
    protected Button cancelButton;
    /**
     * Chooses the branch in showView. When true, the search bar and cancel button stay visible,
     * and an empty list shows the no-results view instead of the general empty view.
     */
    protected boolean isSearchMode = false;
    public static final String TAG = "QueueBaseFragment";

    abstract void fetchData();
    abstract void fetchData(boolean forceRefresh);

    /**
     * Returns null once the fragment is detached. An attached host must be an AppCompatActivity,
     * or the cast throws ClassCastException.
     */
    protected AppCompatActivity getAppCompatActivity() {
        FragmentActivity activity = getActivity();
        return activity != null ? (AppCompatActivity) activity : null;
    }

    protected void setContentLoaded() {
        AppCompatActivity appCompatActivity = getAppCompatActivity();
        if (appCompatActivity == null) {
            return;
        }

        // Only a QueueActivity host is notified; with any other host this does nothing.
        if (appCompatActivity instanceof QueueActivity) {
            ((QueueActivity)appCompatActivity).setContentLoaded();
        }
    }

    protected void showLoadingSpinner() {
        AppCompatActivity appCompatActivity = getAppCompatActivity();
        // The fallback of 50 applies when detached, because the resource can't be read without an
        // activity; the null activity is still passed on below.
        long delayDuration = 50;
        if (appCompatActivity != null) {
            delayDuration = appCompatActivity.getResources().getInteger(R.integer.loadingSpinnerDefaultDisplayDelay);
        }
        Kryten.showLoadingSpinner(appCompatActivity, delayDuration, false);
    }

    protected void hideLoadingSpinner() {
        Kryten.hideLoadingSpinner(getAppCompatActivity());
    }

    // Show View method
    protected void showView(List linkedList) {
        if (linkedList.size() > 0) {
            if (mRefreshView != null) {
                mRefreshView.setVisibility(View.VISIBLE);
            }
            if (mRecyclerView != null) {
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            if (emptySearchResultView != null) {
                emptySearchResultView.setVisibility(View.GONE);
            }
            if (isSearchMode) {
                if (searchLayoutView != null) {
                    searchLayoutView.setVisibility(View.VISIBLE);
                }
                if (cancelButton != null) {
                    cancelButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (mRefreshView != null) {
                    mRefreshView.setRefreshing(false);
                }
                if (searchLayoutView != null) {
                    searchLayoutView.setVisibility(View.GONE);
                }
                if (cancelButton != null) {
                    cancelButton.setVisibility(View.GONE);
                }
            }
        } else {
            if (mRefreshView != null) {
                mRefreshView.setVisibility(View.GONE);
            }
            if (mRecyclerView != null) {
                mRecyclerView.setVisibility(View.GONE);
            }
            if (isSearchMode) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                if (emptySearchResultView != null) {
                    emptySearchResultView.setVisibility(View.VISIBLE);
                }
                if (searchLayoutView != null) {
                    searchLayoutView.setVisibility(View.VISIBLE);
                }
                if (cancelButton != null) {
                    cancelButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (emptySearchResultView != null) {
                    emptySearchResultView.setVisibility(View.GONE);
                }
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (searchLayoutView != null) {
                    searchLayoutView.setVisibility(View.GONE);
                }
                if (cancelButton != null) {
                    cancelButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Leaves search mode and hides the search bar found in view. mRefreshView must already be set,
     * since it is used without a null check. The refresh circle is made fully transparent through
     * the private mCircleView field of SwipeRefreshLayout, so a swipe shows no spinner; if that
     * field is absent, the error is only logged.
     */
    protected void disableSearchView(View view) {
        mRefreshView.setRefreshing(false);
        try {
            Field declaredField = mRefreshView.getClass().getDeclaredField("mCircleView");
            declaredField.setAccessible(true);
            ((ImageView) declaredField.get(mRefreshView)).setAlpha(0.0f);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.e(TAG, e.getMessage());
        }
        isSearchMode = false;
        // Looking the layout up from the given root sets the field before any search setup has
        // run.
        searchLayoutView = view.findViewById(R.id.queue_search_layout);
        searchLayoutView.setVisibility(View.GONE);
    }
}
