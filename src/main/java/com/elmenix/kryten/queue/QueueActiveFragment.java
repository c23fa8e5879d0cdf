/*
 * Shows the active queue in a RecyclerView and filters it in memory by item name. A fetch through
 * QueueManager.getActiveQueue ends in setQueueItems, which stores the full list and, if a search
 * term is active, filters it again. It then hands both lists to the adapter. Typing or submitting
 * in the search view goes through performSearchInQueue to setQueueItemsFromSearch, which changes
 * only the visible subset. The full list, the visible list, searchTerm and the inherited
 * isSearchMode flag are shared by these paths. A communication error retries once through onRetry,
 * and any other error shows a dialog whose retry action calls onRetry again.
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
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.KrytenCustomer;
import com.elmenix.kryten.global.activities.DvdAppCompatMenuActivity;
import com.elmenix.kryten.global.dialogs.RetryCallback;
import com.elmenix.kryten.global.dialogs.Utils;
import com.elmenix.kryten.global.ui.OnOneClickListener;
import com.elmenix.kryten.global.ui.SimpleDividerItemDecoration;
import com.elmenix.kryten.global.ui.SimpleItemTouchHelperCallback;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.client.QueueManager;
import com.netflix.portal.model.auth.CustomerInfo;
import com.netflix.portal.model.queue.QueueItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class QueueActiveFragment extends QueueBaseFragment implements RetryCallback {

    /**
     * TAG is also the key under which newInstance stores the index argument.
     */
    public final static String TAG = "QueueActiveFragment";

    // Stores the given index in the fragment arguments
    public static QueueActiveFragment newInstance(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt(TAG, index);
        QueueActiveFragment fragment = new QueueActiveFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Created in onCreateView, or lazily by either setter if a fetch result arrives before the
     * view exists.
     */
    protected QueueActiveViewAdapter mAdapter = null;

    /**
     * The full queue from the last fetch; every search filters this list, never the visible
     * subset.
     */
    private List<QueueItem> originalQueueItems = new ArrayList<>();
    /**
     * The visible subset; with no active search it is the same list object as originalQueueItems.
     */
    private List<QueueItem> matchedQueueItems = new ArrayList<>();
    /**
     * Null until the user types; kept across pause and resume so onResume can apply the filter
     * again.
     */
    private String searchTerm;


    /**
     * The filter runs at once on new data so the visible list matches the query, e.g. the term
     * "star" on a fetched [Star Trek, Alien] leaves only [Star Trek] visible.
     */
    protected void setQueueItems(List<QueueItem> qItems) {
        originalQueueItems = qItems;
        if (isSearchMode && searchTerm != null && searchTerm.length() > 0) {
            matchedQueueItems = performSearchInQueue(searchTerm);
        } else {
            matchedQueueItems = originalQueueItems;
        }

        if (mAdapter == null) {
            mAdapter = new QueueActiveViewAdapter(originalQueueItems, matchedQueueItems, this);
        }
        // Both lists are passed so the adapter holds the whole queue as well as the visible part.
        mAdapter.setQueueItems(originalQueueItems, matchedQueueItems);
        if (mRecyclerView != null) {
            // Passing false lets RecyclerView keep its current item views instead of removing and
            // recycling them.
            mRecyclerView.swapAdapter(mAdapter, false);
        }
        setContentLoaded();
    }

    /**
     * Only the visible list changes; originalQueueItems is left intact so cancelling the search
     * can restore it.
     */
    protected void setQueueItemsFromSearch(List<QueueItem> newQueueItems) {
        matchedQueueItems = newQueueItems;
        if (mAdapter == null) {
            mAdapter = new QueueActiveViewAdapter(originalQueueItems, matchedQueueItems,this);
        }
        mAdapter.setQueueItems(originalQueueItems, matchedQueueItems);
        if (mRecyclerView != null) {
            mRecyclerView.swapAdapter(mAdapter, false);
        }
        setContentLoaded();
    }

    @Override
    protected void fetchData() {
        fetchData(false);
    }

    @Override
    protected void fetchData(boolean freshData) {
        Log.d(TAG, "@@ fetchData in queue active fragment");
        // Captured before the async call and used by the error path; the success path calls
        // getActivity() again instead.
        final FragmentActivity activity = getActivity();
        QueueManager.getInstance().getActiveQueue(freshData, new PortalCallback<List<QueueItem>>() {
            @Override
            public void success(List<QueueItem> queueItems) {
                Log.d(TAG, "@@ Fetched active queue with " + queueItems.size() + " items");
                setQueueItems(queueItems);
                showView(queueItems);

                // Hides the keyboard after new data arrives; any exception here, such as when no
                // view has focus, is ignored.
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null &&  imm.isActive() ) {
                        View curFocusedView = getActivity().getCurrentFocus();
                        imm.hideSoftInputFromWindow(curFocusedView.getWindowToken(), 0);
                    }
                } catch (Exception ex) {
                }

                // Refresh the app menu bar queue count
                final FragmentActivity activity = getActivity();
                if ( activity instanceof DvdAppCompatMenuActivity )
                {
                    ((DvdAppCompatMenuActivity) activity).updateQueueCounter();
                }
            }

            @Override
            public void error(PortalClientError portalClientError) {
                Log.d(TAG, "Unable to fetch active queue");
                // A communication error gets one automatic retry, because the error path in
                // onRetry shows a dialog instead of retrying again.
                if (portalClientError instanceof PortalClientError.CommError) {
                    onRetry();
                } else {
                    hideLoadingSpinner();
                    // TODO figure out how NOT to need to check this for null
                    if (activity != null) {
                        Utils.showAlertDialog(activity.getSupportFragmentManager(), portalClientError, QueueActiveFragment.this);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and the same rootView is returned on later calls, so the
        // list and search setup survive view recreation.
        if (rootView == null) {
            rootView =
                    inflater.inflate(R.layout.queue_recycler_view, container, false);

            mRefreshView = rootView.findViewById(R.id.queueRefreshView);
            // Make the refresh spinner's circle view fully transparent
            try {
                // Reflection reads a private field of SwipeRefreshLayout; if the field is absent
                // or inaccessible, the error is logged and the spinner keeps its default look.
                Field swipeRefreshLayoutCircleField = mRefreshView.getClass().getDeclaredField("mCircleView");
                swipeRefreshLayoutCircleField.setAccessible(true);
                ImageView circleView = (ImageView) swipeRefreshLayoutCircleField.get(mRefreshView);
                circleView.setAlpha(0.0f);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Log.e(TAG, e.getMessage());
            }

            // A pull-to-refresh enters search mode and shows the current visible list again; it
            // does not call fetchData.
            mRefreshView.setOnRefreshListener(() -> {
                isSearchMode = true;
                showView(matchedQueueItems);
            });


            // Initialize list view.
            mRecyclerView = rootView.findViewById(R.id.queueRecyclerView);
            setupSearchView(rootView);


            emptyView = rootView.findViewById(R.id.queue_empty_view);
            emptyView.setVisibility(View.GONE);
            emptySearchResultView = rootView.findViewById(R.id.empty_search_result_view);
            emptySearchResultView.setVisibility(View.GONE);

            mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
            mRecyclerView.setLayoutManager(new QueueActivity.LinearLayoutManagerWrapper(getActivity()));
            // The single-list constructor is used here; later updates go through setQueueItems,
            // which passes both lists.
            mAdapter = new QueueActiveViewAdapter(matchedQueueItems, this);
            mRecyclerView.setAdapter(mAdapter);

            try {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null &&  imm.isActive() && getActivity().getCurrentFocus() != null ) {
                    View curFocusedView = getActivity().getCurrentFocus();
                    imm.hideSoftInputFromWindow(curFocusedView.getWindowToken(), 0);
                }
            } catch (Exception ex) {
            }

            // The callback wraps the adapter, so swipe and drag gestures on rows are delivered to
            // it.
            SimpleItemTouchHelperCallback itemTouchHelperCallback = new SimpleItemTouchHelperCallback(mAdapter);
            ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
            mItemTouchHelper.attachToRecyclerView(mRecyclerView);

            disableSearchView(rootView);

            setUpEmptyCase(rootView);
        }
        return rootView;
    }

    protected void setupSearchView(View rootView) {
        searchLayoutView = rootView.findViewById(R.id.queue_search_layout);
        searchView = searchLayoutView.findViewById(R.id.queue_search_view);

        // Set up search view style
        searchView.findViewById(R.id.search_src_text).setBackgroundResource(R.drawable.abc_textfield_search_activated_mtrl_alpha);
        searchView.findViewById(R.id.search_src_text).getBackground().setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN);

        searchView.setQueryHint(getResources().getString(R.string.search_queue_hint));
        // Kept unfocusable so the keyboard does not open when the fragment is shown.
        searchView.setFocusable(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submit filters like a text change and also hides the keyboard and drops focus.
                isSearchMode = true;
                searchTerm = query;

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null &&  imm.isActive() ) {
                    try {
                        View curFocusedView = getActivity().getCurrentFocus();
                        imm.hideSoftInputFromWindow(curFocusedView.getWindowToken(), 0);
                    } catch (Exception ex) {
                        Log.d(TAG, ex.getMessage());
                    }
                }

                List<QueueItem> filteredItems = performSearchInQueue(query);
                setQueueItemsFromSearch(filteredItems);
                showView(filteredItems);

                searchView.clearFocus();

                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                isSearchMode = true;
                searchTerm = query;

                // Filters on every keystroke; an empty query matches every non-null item, yet
                // search mode stays on.
                List<QueueItem> filteredItems = performSearchInQueue(query);
                setQueueItemsFromSearch(filteredItems);
                showView(filteredItems);

                return true;
            }
        });

        ImageView closeImage = searchView.findViewById(R.id.search_close_btn);
        if(closeImage != null) {
            ViewGroup closeLayout = (ViewGroup) closeImage.getParent();
        }

        closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setVisibility(View.VISIBLE);
        // Clearing the text also reaches onQueryTextChange with an empty query, which shows the
        // whole queue; search mode stays on.
        closeButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                searchView.setQuery("", false);

                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        try {
                            View curFocusedView = getActivity().getCurrentFocus();
                            imm.hideSoftInputFromWindow(curFocusedView.getWindowToken(), 0);
                        } catch (Exception ex) {
                            Log.d(TAG, ex.getMessage());
                        }
                    }
                } catch (Exception ex) {
                }

            }
        });
        cancelButton = searchLayoutView.findViewById(R.id.queue_search_cancel_button);
        cancelButton.setVisibility(View.GONE);
        // Leaves search mode, so setQueueItems takes its else branch and the visible list becomes
        // the full list again.
        cancelButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                searchView.setQuery("", false);
                isSearchMode = false;
                setQueueItems(originalQueueItems);
                showView(originalQueueItems);

                // Moves focus away from the search view onto the refresh layout.
                mRefreshView.requestFocus();
            }
        });

    }

    /**
     * The empty-state wording depends on the customer's maxOut; with no customer info the layout's
     * default text stays.
     */
    private void setUpEmptyCase(View rootView) {
        KrytenCustomer krytenCustomer = KrytenCustomer.getInstance();
        CustomerInfo customerInfo = krytenCustomer.getCustomerInfo();
        if (customerInfo == null) {
            return;
        }
        int maxOut = customerInfo.getMaxOut();
        String title;
        String text;
        TextView empyQueuetitleView = rootView.findViewById(R.id.queue_empty_title);
        // For example, a maxOut of 2 gives the empty-queue message, while 0 or a negative value
        // gives the no-discs message.
        if (maxOut > 0) {
            title = "QUEUE IS EMPTY";
            text = "We'd love to send you something to watch but your Queue is empty as a ghost town. So search 'em up and add 'em in!";
        } else {
            title = "NO ALLOTTED DISCS";
            text = "Although you are able to add discs to your queue, this profile does not currently allow for discs to be shipped to you. Please speak with the account owner for more information.";
        }
        empyQueuetitleView.setText(title);
        ((TextView) rootView.findViewById(R.id.queue_empty_text)).setText(text);
    }

    /**
     * Case-insensitive substring match on getName, using the default locale. A null list or null
     * term gives an empty list, null items are skipped, and an empty term matches every item. The
     * parameter shadows the field, so lowercasing it leaves the field unchanged.
     */
    protected List<QueueItem> performSearchInQueue(String searchTerm) {
        List<QueueItem> filteredItems = new ArrayList<>();
        if (originalQueueItems == null || searchTerm == null)
            return filteredItems;

        searchTerm = searchTerm.toLowerCase();

        for (QueueItem qItem : originalQueueItems) {
            if ( qItem != null && qItem.getName().toLowerCase().contains(searchTerm)) {
                filteredItems.add(qItem);
            }
        }

        return filteredItems;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on onCreateView having already set mRecyclerView, since it runs before
        // onViewCreated.
        registerForContextMenu(mRecyclerView);
        // The spinner stays up until a fetch finishes; the error paths here hide it explicitly.
        showLoadingSpinner();
    }

    @Override
    public void onRetry() {
        // TODO remove duplication of code between here and fetchData(true)
        final FragmentActivity activity = getActivity();
        // Called both for the automatic retry and from the dialog's retry action; this path never
        // retries by itself, so any further retries come only from the user.
        QueueManager.getInstance().getActiveQueue(new PortalCallback<List<QueueItem>>() {
            @Override
            public void success(List<QueueItem> queueItems) {
                setQueueItems(queueItems);
                showView(queueItems);
            }

            @Override
            public void error(PortalClientError portalClientError) {
                Log.d(TAG, "onRetry: Unable to fetch active queue");
                hideLoadingSpinner();
                // TODO figure out how to NOT need to check this for null
                if (activity != null) {
                    Utils.showAlertDialog(activity.getSupportFragmentManager(), portalClientError, QueueActiveFragment.this);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Always fetch fresh data when resuming
        fetchData(true);

        // Filters whatever originalQueueItems holds when onResume runs; when the fetched data
        // arrives, setQueueItems filters again if search mode is on.
        if (searchTerm != null && searchTerm.length() > 0) {
            List<QueueItem> filteredItems = performSearchInQueue(searchTerm);
            setQueueItemsFromSearch(filteredItems);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (searchView != null) {
            // Drops search focus so the keyboard does not stay open while the fragment is paused.
            searchView.clearFocus();
        }
    }
}
