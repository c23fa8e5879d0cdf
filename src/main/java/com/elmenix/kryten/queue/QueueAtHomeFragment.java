/*
 * Shows the discs currently shipped to the customer as a list, loaded from QueueManager.
 * onCreateView builds the view tree once and keeps it in rootView, onViewCreated shows the loading
 * spinner, and onResume calls fetchData(false) to request the aggregated at-home queue. On
 * success, setShippedItems replaces the list and builds a fresh adapter. A communication error
 * falls through to onRetry, which uses the plain at-home request. Any other error hides the
 * spinner and shows an alert dialog with this fragment as its RetryCallback.
 */
package com.elmenix.kryten.queue;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.dialogs.RetryCallback;
import com.elmenix.kryten.global.dialogs.Utils;
import com.elmenix.kryten.global.ui.SimpleDividerItemDecoration;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.client.QueueManager;
import com.netflix.portal.model.queue.ShippedRentalItem;

import java.util.ArrayList;
import java.util.List;

public class QueueAtHomeFragment extends QueueBaseFragment implements RetryCallback {
    public static final String TAG = "QueueAtHomeFragment";
    /**
     * Starts empty so onCreateView can attach an adapter before any data arrives; setShippedItems
     * replaces it whole.
     */
    private List<ShippedRentalItem> shippedItems = new ArrayList<>();
    protected QueueAtHomeViewAdapter mAdapter;
    
    /**
     * The position is stored under the key "QueueAtHomeFragment" in the arguments bundle.
     */
    public static QueueAtHomeFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("QueueAtHomeFragment", position);
        QueueAtHomeFragment fragment = new QueueAtHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from the success callbacks, so items must be non-null because size() is called on it.
     * The field keeps the unfiltered server list, because the adapter filters and flattens into
     * its own list.
     */
    protected void setShippedItems(List<ShippedRentalItem> items) {
        Log.d(TAG, "Fetched # at home items:" + items.size());
        shippedItems = items;
        for (int i = 0; i< items.size(); i++) {
            Log.d(TAG, "name=" + items.get(i).getName() + ";\n\tmovieId=" + items.get(i).getId() + ";\n\tqueue_line_id=" + items.get(i).getQueue_line_id());
        }
        // A new adapter is built on every fetch instead of updating the old one. If the view is
        // not created yet, onCreateView later builds its own adapter from shippedItems.
        mAdapter = new QueueAtHomeViewAdapter(shippedItems, this);
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(mAdapter);
        }
        setContentLoaded();
    }

    @Override
    protected void fetchData() {
        // The no-argument form always requests with isRefresh false.
        fetchData(false);
    }

    @Override
    protected void fetchData(boolean isRefresh) {
        // Captured before the asynchronous call; the null checks in the error paths skip the
        // dialog when there was no activity at request time.
        final FragmentActivity activity = getActivity();
        QueueManager.getInstance().getAggregatedAtHomeQueue(isRefresh, new PortalCallback<List<ShippedRentalItem>>() {
            @Override
            public void success(List<ShippedRentalItem> shippedItems) {
                setShippedItems(shippedItems);
                // Receives the raw list, not the adapter's filtered and flattened one.
                showView(shippedItems);
            }

            @Override
            public void error(PortalClientError clientError) {
                Log.d(TAG, "Unable to fetch shipped rentals");
                // Only a CommError triggers an automatic retry. onRetry never retries on its own,
                // so each fetch gets at most one automatic retry.
                if (clientError instanceof PortalClientError.CommError) {
                    QueueAtHomeFragment.this.onRetry();
                } else {
                    hideLoadingSpinner();
                    if (activity != null) {
                        Utils.showAlertDialog(activity.getSupportFragmentManager(), clientError, QueueAtHomeFragment.this);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is reused when the view is recreated, so inflation, lookups and setup run once.
        // Without this check, each recreation would stack another divider decoration on the
        // RecyclerView.
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.queue_recycler_view, container, false);
            mRefreshView = rootView.findViewById(R.id.queueRefreshView);
            mRecyclerView = rootView.findViewById(R.id.queueRecyclerView);
            emptyView = rootView.findViewById(R.id.queue_empty_view);
            ((TextView)rootView.findViewById(R.id.queue_empty_text)).setText("When we ship you a DVD from your Queue it will show up here.");
            ((TextView)rootView.findViewById(R.id.queue_empty_title)).setText("NOTHING AT HOME");
            mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Set the adapter
            mAdapter = new QueueAtHomeViewAdapter(shippedItems, this);
            mRecyclerView.setAdapter(mAdapter);
            disableSearchView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner is shown on every view creation; the error paths below hide it again.
        showLoadingSpinner();
    }

    @Override
    public void onRetry() {
        final FragmentActivity activity = getActivity();
        // Unlike fetchData, this request takes no refresh flag, and any error here goes straight
        // to the dialog.
        QueueManager.getInstance().getAtHomeQueue(new PortalCallback<List<ShippedRentalItem>>() {
            @Override
            public void success(List<ShippedRentalItem> shippedItems) {
                setShippedItems(shippedItems);
                showView(shippedItems);
            }

            @Override
            public void error(PortalClientError clientError) {
                Log.d(TAG, "Retry: Unable to fetch shipped rentals");
                hideLoadingSpinner();
                if (activity != null) {
                    Utils.showAlertDialog(activity.getSupportFragmentManager(), clientError, QueueAtHomeFragment.this);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so the list is reloaded each time the user returns to the
        // screen.
        fetchData(false);
    }
}
