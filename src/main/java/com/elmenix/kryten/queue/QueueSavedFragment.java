/*
 * Shows the saved-queue list in a recycler view and loads it through QueueManager.getSavedQueue.
 * onCreateView builds the layout once, onViewCreated shows the loading spinner, and onResume calls
 * fetchData(true) on every resume. On success, setSavedQueueItems hands the list to the adapter
 * and showView is called with the result. A communication error triggers one onRetry call, whose
 * own handler never retries again. Any other error, or a failed retry, hides the spinner and opens
 * an alert dialog with this fragment as its RetryCallback, so the user can retry by hand.
 */
package com.elmenix.kryten.queue;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.dialogs.RetryCallback;
import com.elmenix.kryten.global.dialogs.Utils;
import com.elmenix.kryten.global.ui.SimpleDividerItemDecoration;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.client.QueueManager;
import com.netflix.portal.model.queue.QueueItem;

import java.util.ArrayList;
import java.util.List;

public class QueueSavedFragment extends QueueBaseFragment implements RetryCallback {

    public final static String TAG = "QueueSavedFragment";
    /**
     * Starts as an empty list so the adapter built in onCreateView has something to count before
     * the first fetch returns.
     */
    private List<QueueItem> savedItems = new ArrayList<QueueItem>();
    protected QueueSavedViewAdapter mAdapter = null;


    /**
     * The section number is stored in the arguments Bundle under the key TAG.
     */
    public static QueueSavedFragment newInstance(int sectionNumber) {
        Bundle args = new Bundle();
        args.putInt(TAG, sectionNumber);
        QueueSavedFragment fragment = new QueueSavedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fetch callbacks can arrive before onCreateView has run, so the adapter is created here when
     * it is still null, and the recycler view is only touched when it exists.
     */
    protected void setSavedQueueItems(List<QueueItem> value) {
        savedItems = value;

        if (mAdapter == null)
            mAdapter = new QueueSavedViewAdapter(savedItems, this);
        mAdapter.setQueueItems(value);
        if (mRecyclerView != null)
            mRecyclerView.swapAdapter(mAdapter, false);
        setContentLoaded();
    }

    protected void fetchData() {
        fetchData(false);
    }

    /**
     * ignoreCache is passed straight to QueueManager; onResume passes true, and the no-argument
     * overload passes false.
     */
    protected void fetchData(boolean ignoreCache) {
        final FragmentActivity activity = getActivity();
        PortalCallback<List<QueueItem>> handler = new PortalCallback<List<QueueItem>>(){
            @Override
            public void success(List<QueueItem> result) {
                setSavedQueueItems(result);
                showView(result);
            }

            @Override
            public void error(PortalClientError e) {
                Log.d(TAG, "Unable to fetch saved queue");
                // A communication error goes to onRetry, which fetches once more; any other error
                // type goes to the dialog instead.
                if (e instanceof PortalClientError.CommError) onRetry();
                else {
                    hideLoadingSpinner();
                    // The activity was captured when the fetch started; it is null if the fragment
                    // was not attached then, and in that case no dialog is shown.
                    if (activity != null)
                        Utils.showAlertDialog(activity.getSupportFragmentManager(), e, QueueSavedFragment.this);
                }
            } };
        QueueManager.getInstance().getSavedQueue(ignoreCache, handler);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept after the first inflation, so a later call returns the same hierarchy
        // without adding a second divider decoration or adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.queue_recycler_view, container, false);
            mRefreshView = rootView.findViewById(R.id.queueRefreshView);
            mRecyclerView = rootView.findViewById(R.id.queueRecyclerView);
            emptyView = rootView.findViewById(R.id.queue_empty_view);
            TextView tv = rootView.findViewById(R.id.queue_empty_text);
            tv.setText("If you add a title to your Queue that is unavailable or not yet released it will show up here.");
            TextView title = rootView.findViewById(R.id.queue_empty_title);
            title.setText("NOTHING SAVED");
            mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
            mRecyclerView.setLayoutManager(new QueueActivity.LinearLayoutManagerWrapper(getActivity()));
            // Replaces any adapter created earlier in setSavedQueueItems, built on whatever
            // savedItems holds at this moment.
            mAdapter = new QueueSavedViewAdapter(savedItems, this);
            mRecyclerView.setAdapter(mAdapter);
            disableSearchView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner stays up until a fetch callback hides it or calls setContentLoaded.
        showLoadingSpinner();
    }

    @Override
    public void onRetry() {
        final FragmentActivity activity = getActivity();
        PortalCallback<List<QueueItem>> handler = new PortalCallback<List<QueueItem>>(){
            @Override
            public void success(List<QueueItem> result) {
                setSavedQueueItems(result);
                showView(result);
            }

            @Override
            public void error(PortalClientError e) {
                Log.d(TAG, "onRetry: Unable to fetch saved queue");
                hideLoadingSpinner();
                if (activity != null)
                    Utils.showAlertDialog(activity.getSupportFragmentManager(), e, QueueSavedFragment.this);
            } };
        QueueManager.getInstance().getSavedQueue(handler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The saved queue is reloaded each time the fragment resumes, asking QueueManager to
        // ignore its cache.
        fetchData(true);
    }

}
