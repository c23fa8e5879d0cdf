/*
 * Shows the user's rental history as a list loaded from QueueManager, and turns the pull-down
 * gesture into a search bar that filters the list by title. rentalHistory holds the last fetched
 * full list (empty at first), while the adapter may show a filtered copy. searchTerm is reapplied
 * after each fetch and on resume, so the filter survives reloads. A CommError failure triggers one
 * automatic retry through onRetry. Other failures hide the spinner and show an alert, which is
 * given this fragment as its RetryCallback.
 */
package com.elmenix.kryten.queue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.dialogs.RetryCallback;
import com.elmenix.kryten.global.dialogs.Utils;
import com.elmenix.kryten.global.ui.OnOneClickListener;
import com.elmenix.kryten.global.ui.SimpleDividerItemDecoration;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.client.QueueManager;
import com.netflix.portal.model.queue.ReceivedRentalItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class QueueHistoryFragment extends QueueBaseFragment implements RetryCallback {

    public static final String TAG = "QueueHistoryFragment";
    protected QueueHistoryViewAdapter mAdapter;
    /**
     * Starts empty so the adapter and showView have a non-null list before the first fetch
     * returns.
     */
    private List<ReceivedRentalItem> rentalHistory = new ArrayList<>();
    /**
     * The last query typed or submitted, and null when search is cancelled. performSearchInQueue
     * ignores null or empty values, so reapplying one of those changes nothing.
     */
    private String searchTerm;

    public static QueueHistoryFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(TAG, page);
        QueueHistoryFragment fragment = new QueueHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    protected void setRentalHistory(List<ReceivedRentalItem> history) {
        this.rentalHistory = history;
        setRHForAdapter(rentalHistory);
    }

    /**
     * Builds a fresh adapter for the given list rather than updating the existing one. It attaches
     * the adapter only if the recycler exists, then tells the host that content is loaded.
     */
    protected void setRHForAdapter(List<ReceivedRentalItem> history) {
        this.mAdapter = new QueueHistoryViewAdapter(history);
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(this.mAdapter);
        }
        setContentLoaded();
    }

    @Override
    protected void fetchData() {
        fetchData(false);
    }

    @Override
    protected void fetchData(boolean forceRefresh) {
        // The activity is captured now because the callback runs later, when getActivity could
        // return null. forceRefresh is passed straight to QueueManager.
        final FragmentActivity fragmentActivity = getActivity();
        QueueManager.getInstance().getRentalHistory(forceRefresh, new PortalCallback<List<ReceivedRentalItem>>() {
            public void success(List<ReceivedRentalItem> history) {
                QueueHistoryFragment.this.setRentalHistory(history);
                showView(history);
                performSearchInQueue(searchTerm);
            }

            public void error(PortalClientError portalClientError) {
                Log.d(TAG, "Unable to fetch rental history");
                // A communication error retries through onRetry. The error path of onRetry shows
                // the alert instead of retrying again, so a failing fetch gets one automatic retry
                // before the dialog.
                if (portalClientError instanceof PortalClientError.CommError) {
                    QueueHistoryFragment.this.onRetry();
                    return;
                }
                QueueHistoryFragment.this.hideLoadingSpinner();
                if (fragmentActivity != null) {
                    Utils.showAlertDialog(fragmentActivity.getSupportFragmentManager(), portalClientError, QueueHistoryFragment.this);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        // The inflated view is kept across calls, so lookups and listeners are set up once per
        // fragment instance, and later calls return the same view.
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.queue_recycler_view, container, false);
            mRefreshView = rootView.findViewById(R.id.queueRefreshView);
            // Makes the private mCircleView of SwipeRefreshLayout fully transparent, so a swipe
            // reads as opening search rather than reloading.
            try {
                Field declaredField = mRefreshView.getClass().getDeclaredField("mCircleView");
                declaredField.setAccessible(true);
                ((ImageView) declaredField.get(mRefreshView)).setAlpha(0.0f);
            }
            catch (NoSuchFieldException | IllegalAccessException e) {
                Log.e(TAG, e.getMessage());
            }
            // Must follow the mRefreshView lookup above, which disableSearchView uses without a
            // null check. It leaves the screen in non-search mode.
            disableSearchView(rootView);
            // Each swipe turns on search mode and rebuilds the search bar listeners, then redraws
            // the full list with the search bar and cancel button shown.
            mRefreshView.setOnRefreshListener(() -> {
                isSearchMode = true;
                setupSearchView(rootView);
                // swipe down in Kryten is to search
                showView(rentalHistory);
            });
            mRecyclerView = rootView.findViewById(R.id.queueRecyclerView);
            emptyView = rootView.findViewById(R.id.queue_empty_view);
            emptySearchResultView = rootView.findViewById(R.id.empty_search_result_view);
            emptySearchResultView.setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.queue_empty_text)).setText("Once you return something your rental history will appear here.");
            ((TextView) rootView.findViewById(R.id.queue_empty_title)).setText("NO HISTORY");
            mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mAdapter = new QueueHistoryViewAdapter(rentalHistory);
            mRecyclerView.setAdapter(mAdapter);
        }
        return rootView;
    }

    /**
     * Wires the search bar inside view: typing or submitting filters the list live, the close icon
     * clears the query, and cancel leaves search mode. It runs on every swipe, so each call
     * replaces the previous listeners.
     */
    protected void setupSearchView(View view) {
        searchLayoutView = view.findViewById(R.id.queue_search_layout);
        searchView = searchLayoutView.findViewById(R.id.queue_search_view);
        searchView.findViewById(R.id.search_src_text).setBackgroundResource(R.drawable.abc_textfield_search_activated_mtrl_alpha);
        searchView.findViewById(R.id.search_src_text).getBackground().setColorFilter(
                Color.DKGRAY, PorterDuff.Mode.SRC_IN);
        searchView.setQueryHint(getResources().getString(R.string.search_history_hint));
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.setFocusable(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                isSearchMode = true;
                searchTerm = query;
                // Submitting also hides the keyboard. When nothing has focus, requireNonNull
                // throws and the exception is only logged, so the search below still runs.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && imm.isActive()) {
                    try {
                        Objects.requireNonNull(getActivity().getCurrentFocus());
                        View view = getActivity().getCurrentFocus();
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    catch (Exception e) {
                        Log.d(TAG, String.valueOf(e.getMessage()));
                    }
                }
                performSearchInQueue(query);
                searchView.clearFocus();
                return true;
            }

            // Runs on every keystroke. Empty text leaves the list as it was last filtered, because
            // performSearchInQueue ignores empty queries.
            public boolean onQueryTextChange(String newText) {
                isSearchMode = true;
                searchTerm = newText;
                performSearchInQueue(newText);
                return true;
            }
        });
        ImageView search_close_btn = searchView.findViewById(R.id.search_close_btn);
        if (search_close_btn != null) {
            ViewGroup parent = (ViewGroup) search_close_btn.getParent();
        }
        closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new OnOneClickListener() {
            public void onOneClick(View view) {
                // Clears the text without submitting, then hides the keyboard as the submit path
                // does; search mode stays on.
                searchView.setQuery("", false);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    try {
                        Objects.requireNonNull(getActivity().getCurrentFocus());
                        View view1 = getActivity().getCurrentFocus();
                        imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                    }
                    catch (Exception e) {
                        Log.d(TAG, String.valueOf(e.getMessage()));
                    }
                }
            }
        });
        cancelButton = searchLayoutView.findViewById(R.id.queue_search_cancel_button);
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new OnOneClickListener() {
            public void onOneClick(View view) {
                searchView.setQuery("", false);
                isSearchMode = false;
                searchTerm = null;
                // Resetting with the unchanged full list rebuilds the adapter unfiltered. showView
                // then hides the search bar, since search mode is now off.
                setRentalHistory(rentalHistory);
                showView(rentalHistory);
            }
        });
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Within this class, the spinner is hidden only on fetch errors; on success,
        // setContentLoaded signals the host instead.
        showLoadingSpinner();
    }

    /**
     * Uses the getRentalHistory overload without a forceRefresh flag. Success is handled as in
     * fetchData, and any error, including another CommError, goes straight to the alert.
     */
    public void onRetry() {
        final FragmentActivity fragmentActivity = getActivity();
        QueueManager.getInstance().getRentalHistory(new PortalCallback<List<ReceivedRentalItem>>() {
            public void success(List<ReceivedRentalItem> history) {
                QueueHistoryFragment.this.setRentalHistory(history);
                QueueHistoryFragment.this.showView(history);
                performSearchInQueue(searchTerm);
            }

            public void error(PortalClientError portalClientError) {
                Log.d(TAG, "onRetry: Unable to fetch rental history");
                QueueHistoryFragment.this.hideLoadingSpinner();
                if (fragmentActivity != null) {
                    Utils.showAlertDialog(fragmentActivity.getSupportFragmentManager(), portalClientError, QueueHistoryFragment.this);
                }
            }
        });
    }

    public void onResume() {
        super.onResume();
        // The fetch is asynchronous, so the search below first filters the list already held, and
        // the success callback filters again once fresh data arrives.
        fetchData(false);
        performSearchInQueue(this.searchTerm);
    }

    /**
     * Case-insensitive substring match on item names; null items and null names are skipped.
     * Example: the query "star" keeps "Lone Star" and "Starman" but not "Heat". Only the adapter
     * gets the filtered copy, so rentalHistory stays whole and each new query filters the full
     * list. A null or empty query does nothing.
     */
    protected void performSearchInQueue(String query) {
        if (rentalHistory != null && query != null && query.length() > 0) {
            ArrayList<ReceivedRentalItem> showList = new ArrayList<>();
            String lowerCaseQuery = query.toLowerCase();
            for (ReceivedRentalItem history : rentalHistory) {
                if (history != null && history.getName() != null && history.getName().toLowerCase().contains(lowerCaseQuery)) {
                    showList.add(history);
                }
            }
            setRHForAdapter(showList);
            showView(showList);
        }
    }

    public void onPause() {
        super.onPause();
        // searchView stays null until the first swipe sets up search, hence the check.
        if (searchView != null) {
            searchView.clearFocus();
        }
    }
}
