/*
 * Shows search suggestions and search results for the hosting search screen in one RecyclerView by
 * swapping among three adapters: trending terms when tab 0 has an empty query, per-tab result
 * rows, and a single "no result" row. SearchOperation runs SearchManager.searchAll off the main
 * thread and stores the outcome in mSearchResultsWrapper. switchTab and the adapters then read
 * that stored outcome, so changing tabs does not query the server again. Horizontal flings on the
 * list or any row move the TabLayout selection and call switchTab. Error dialogs are throttled
 * through lastErrorTimestamp, and a tapped result logs a click to the server and to analytics
 * before opening its detail screen.
 */
package com.elmenix.kryten.search;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elmenix.kryten.AltGenreActivity;
import com.elmenix.kryten.GenreActivity;
import com.elmenix.kryten.R;
import com.elmenix.kryten.RoleActivity;
import com.elmenix.kryten.global.AppError;
import com.elmenix.kryten.global.activities.DvdAppCompatActivity;
import com.elmenix.kryten.global.dialogs.DialogListener;
import com.elmenix.kryten.global.dialogs.RetryCallback;
import com.elmenix.kryten.global.dialogs.Utils;
import com.elmenix.kryten.global.ui.SimpleDividerItemDecoration;
import com.elmenix.kryten.global.util.Kryten;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.client.PortalClientException;
import com.netflix.portal.client.SearchManager;
import com.netflix.portal.model.movie.MovieBase;
import com.netflix.portal.model.search.AltGenreResult;
import com.netflix.portal.model.search.CollectionResult;
import com.netflix.portal.model.search.MovieResult;
import com.netflix.portal.model.search.SearchResult;
import com.netflix.portal.model.search.SearchResults;
import com.netflix.portal.model.search.ShowResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchResultListFragment extends Fragment {

    private static final String TAG = "SearchResultFragment";
    /**
     * Last successful search outcome, shared by SearchOperation, switchTab and
     * SearchResultAdapter. It is null until the first search succeeds and is replaced only on
     * success, so an error keeps the previous results on screen.
     */
    private SearchResultsWrapper mSearchResultsWrapper;
    /**
     * Trending terms written by TrendingOperation.onPostExecute and read by TrendingResultAdapter.
     * A null value shows zero rows.
     */
    private List<String> mTrendings;
    /**
     * Tab index as used throughout: 0 all, 1 movies, 2 TV, 3 people, 4 genres, 5 collections,
     * matching the result getter chosen for each case.
     */
    private int tabPosition = 0;
    private RecyclerView mSearchResultRecyclerView;
    /**
     * Adapter most recently set by switchTab or SearchOperation.refreshView. TrendingOperation
     * assigns its adapter to a local variable of the same name, so this field keeps the previous
     * search adapter while trending is shown.
     */
    private RecyclerView.Adapter mAdapter;
    /**
     * Single divider instance built in onCreateView. Every add is preceded by a remove, so the
     * list never carries it twice.
     */
    private RecyclerView.ItemDecoration mSimpleDividerItemDecoration;
    protected TextView title;
    /**
     * Wall-clock milliseconds when an error dialog was last shown, or 0 when none was shown since
     * the last success. It both spaces out error dialogs and blocks refreshResult for 2 seconds
     * after one.
     */
    private long lastErrorTimestamp = 0;
    /**
     * One detector shared by the RecyclerView and every row view's touch listener, so a fling that
     * starts on a row still switches tabs.
     */
    private GestureDetector mGesture;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The check only logs. Later code still casts the activity to SearchActivity when a result
        // is tapped or a search finishes.
        if(!(getActivity() instanceof SearchActivity)) {
            Log.e(TAG, "Invalid activity calls.");
        }
        // Retaining the instance keeps mSearchResultsWrapper, mTrendings and tabPosition across
        // configuration changes, so a rotation shows the same results without a new search.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, and only the RecyclerView found in it is
        // returned as the fragment's view.
        View v = inflater.inflate(R.layout.fragment_searchresult_list, null);
        mSearchResultRecyclerView = (RecyclerView) v
                .findViewById(R.id.searchresult_recycler_view);
        mSearchResultRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSimpleDividerItemDecoration = new SimpleDividerItemDecoration(getActivity().getApplicationContext());
        // Any scroll state change hides the soft keyboard, but only when an input method is active
        // and some view in the activity holds focus, because the window token comes from that
        // focused view.
        mSearchResultRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (inputManager.isActive() && getActivity().getCurrentFocus() != null)
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                            .getWindowToken(), 0);
            }
        });
        // A fling counts as a swipe only when the horizontal distance exceeds 100 px and the
        // horizontal speed exceeds 50. For example, start x 400 and end x 250 gives 150, which
        // calls onSwipeLeft and moves to the next tab. Start x 250 and end x 400 calls
        // onSwipeRight instead.
        mGesture = new GestureDetector(getContext(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    try {
                        if (e1.getX() - e2.getX() > 100 && (Math.abs(velocityX) > 50)) {
                            onSwipeLeft();
                            return true;
                        } else if (e2.getX() - e1.getX() > 100 && (Math.abs(velocityX) > 50)) {
                            onSwipeRight();
                            return true;
                        }
                    }
                    catch(Exception e) {
                        // Any exception from the swipe handlers is logged here and the fling
                        // reported as unhandled. This includes a null tab returned by getTabAt, so
                        // a bad swipe cannot crash the list.
                        String swipeMessage = e.getMessage() != null ? e.getMessage() : "Swipe caused Exception: " + e.toString();
                        Log.e(TAG, swipeMessage);
                        return false;
                    }
                    return false;
                }
                // Returning false for the down event makes every touch listener below return
                // false, so the RecyclerView still scrolls and rows still receive their own taps.
                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }
            }
        );

        mSearchResultRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGesture.onTouchEvent(event);
            }
        });

        // Each new view starts out showing the trending list. Search results replace it only after
        // refreshResult or switchTab runs.
        new TrendingOperation().execute();

        return mSearchResultRecyclerView;
    }

    /**
     * Starts a background search for the term on the current tab, unless an error dialog was shown
     * less than 2 seconds ago.
     */
    public void refreshResult(String searchTerm) {
        Date currentDate = new Date();
        // With lastErrorTimestamp at 0 the difference is the current epoch time, so the search
        // always runs. After a dialog at 10,000 ms, a call at 11,500 ms gives 1,500 and is
        // dropped.
        long diff = currentDate.getTime() - lastErrorTimestamp;
        if (diff > 2000) { //2 seconds
            // AsyncTask params are all Strings, so the tab travels as text and SearchOperation
            // parses it back with Integer.parseInt.
            new SearchOperation().execute(searchTerm, Integer.toString(tabPosition));
        }
    }

    public void getTrendingResult() {
        new TrendingOperation().execute();
    }

    /**
     * Changes the tab and redraws from the stored results without contacting the server. The one
     * exception is tab 0 with an empty query, which fetches the trending list again.
     */
    public void switchTab(int tabPosition) {
        SearchView searchView = getActivity().findViewById(R.id.searchView);
        this.tabPosition = tabPosition;

        if (this.tabPosition == 0 && (searchView.getQuery() == null || searchView.getQuery().toString().length() == 0)) {
            getTrendingResult();
        } else {
            // Counts the stored rows for the new tab. The count stays 0 when no search has
            // succeeded yet or when the server left that category null.
            int mItemCount = 0;
            if (mSearchResultsWrapper != null) {
                switch (this.tabPosition) {
                    case 1:
                        if (mSearchResultsWrapper.searchResults.getMovieResult() != null) {
                            mItemCount = mSearchResultsWrapper.searchResults.getMovieResult().size();
                        }
                        break;
                    case 2:
                        if (mSearchResultsWrapper.searchResults.getTvResult() != null) {
                            mItemCount = mSearchResultsWrapper.searchResults.getTvResult().size();
                        }
                        break;
                    case 3:
                        if (mSearchResultsWrapper.searchResults.getPeopleResult() != null) {
                            mItemCount = mSearchResultsWrapper.searchResults.getPeopleResult().size();
                        }
                        break;
                    case 4:
                        if (mSearchResultsWrapper.searchResults.getGenresResult() != null) {
                            mItemCount = mSearchResultsWrapper.searchResults.getGenresResult().size();
                        }
                        break;
                    case 5:
                        if (mSearchResultsWrapper.searchResults.getCollectionResult() != null) {
                            mItemCount = mSearchResultsWrapper.searchResults.getCollectionResult().size();
                        }
                        break;
                    case 0:
                        if (mSearchResultsWrapper.searchResults.getAllResult() != null) {
                            mItemCount = mSearchResultsWrapper.searchResults.getAllResult().size();
                        }
                        break;
                }
            }

            // Zero rows with a non-empty query shows the single message row. For example, the
            // People tab after a search that found only movies has 0 people, so the message
            // appears. Zero rows with an empty query falls through to an empty result adapter.
            if (mItemCount == 0 && searchView.getQuery() != null && searchView.getQuery().toString().length() > 0) {
                mAdapter = new SearchResultListFragment.NoSearchResultAdapter(getContext());
                mSearchResultRecyclerView.setAdapter(mAdapter);
                mSearchResultRecyclerView.invalidate();
            } else {
                // Unlike SearchOperation.refreshView, this path does not add or remove the
                // divider, so the list keeps whatever decoration it already had.
                mAdapter = new SearchResultListFragment.SearchResultAdapter(this.tabPosition, getContext());
                mSearchResultRecyclerView.setAdapter(mAdapter);
                mSearchResultRecyclerView.invalidate();
            }
        }
    }

    public int getTabPosition() {
        return tabPosition;
    }

    /**
     * Fetches the trending terms off the main thread and installs them as the list content once
     * the fetch returns.
     */
    private class TrendingOperation extends AsyncTask<String, Void, List<String>> {

        @Override
        protected List<String> doInBackground(String... params) {
            List<String> result = new ArrayList<String>();
            try {
                SearchManager searchManager = SearchManager.getInstance();
                // The value 10 is passed as given to getTrendingNow. On any exception the empty
                // list created above is returned, so the list shows no rows rather than failing.
                result = searchManager.getTrendingNow(10);
                return result;
            } catch (Exception e) {
                Log.e(TAG, "Error getting trending now list; exception=" + e.getMessage());
                return result;
            }
        }

        @Override
        protected void onPostExecute(List<String> trendingResult) {
            // The task can finish after the fragment has been detached. isAdded prevents touching
            // getResources or getContext in that case.
            if (isAdded()) {
                mTrendings = trendingResult;
                SearchResultListFragment.TrendingResultAdapter mAdapter = new SearchResultListFragment.TrendingResultAdapter(getContext());
                mSearchResultRecyclerView.setAdapter(mAdapter);
                // A fresh layout manager is installed each time trending replaces the results.
                mSearchResultRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                // Forces the list to the full display width in pixels for the trending layout.
                mSearchResultRecyclerView.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
                // Trending rows are shown without the divider that search results add.
                mSearchResultRecyclerView.removeItemDecoration(mSimpleDividerItemDecoration);
                refreshView();
            }
        }

        /**
         * Removing the divider again is harmless because removal of a missing decoration has no
         * effect. The invalidate then redraws the list.
         */
        private void refreshView() {
            mSearchResultRecyclerView.removeItemDecoration(mSimpleDividerItemDecoration);
            mSearchResultRecyclerView.invalidate();
        }
    }

    /**
     * Shows one row per entry of mTrendings and passes itself to each holder as the click
     * listener, so a tapped term can be copied into the search box.
     */
    private class TrendingResultAdapter extends RecyclerView.Adapter<TrendingResultHolder> implements
            AdapterView.OnItemClickListener {
        private Context mContext;

        TrendingResultAdapter(Context context) {
            mContext = context;
        }

        @Override
        public TrendingResultHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

            View view = layoutInflater.inflate(R.layout.search_result_trending, parent, false);
            // Row views consume touches before the RecyclerView does, so each row forwards them to
            // the shared gesture detector to keep swipes working over rows.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return mGesture.onTouchEvent(event);
                }
            });
            return new TrendingResultHolder(view, mContext);
        }

        @Override
        public void onBindViewHolder(TrendingResultHolder holder, int position) {
            // Bind is only reached for positions below getItemCount, which is 0 while mTrendings
            // is null.
            String trendingResult = mTrendings.get(position);
            holder.bind(trendingResult, position, this);
        }

        @Override
        public int getItemCount() {
            if(mTrendings == null) {
                return 0;
            }
            return mTrendings.size();
        }

        /**
         * Puts the tapped TextView's text into the SearchView and expands it. Any other view type
         * is ignored.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                String queryText = tv.getText().toString();
                SearchView searchView = getActivity().findViewById(R.id.searchView);
                // The false argument sets the text without submitting it, and refreshResult is not
                // called here either. This differs from SearchResultAdapter.popularSearchResult,
                // which runs the search at once.
                searchView.setQuery(queryText, false);
                searchView.setIconified(false);
                searchView.clearFocus();
            }
        }
    }

    /**
     * Runs one search in the background. It expects params as {term, tab index}, and refreshResult
     * always passes both.
     */
    private class SearchOperation extends AsyncTask<String, Void, SearchResultsWrapper> implements DialogListener {
        /**
         * Outcome of the last doInBackground call. It is null on success and a mapped AppError
         * value when the portal client threw. onPostExecute branches on it.
         */
        private AppError.Error error;
        /**
         * Tab captured when the search started. It shadows the fragment field, so refreshView
         * draws the tab the search was made for even if the user switched tabs meanwhile.
         */
        private int tabPosition;

        @Override
        protected SearchResultsWrapper doInBackground(String... params) {
            if (params != null && params.length > 1) {
                String stringTerm = params[0];
                String strResultType = params[1];
                if (strResultType != null) {
                    tabPosition = Integer.parseInt(strResultType);
                }
                try {
                    SearchManager searchManager = SearchManager.getInstance();
                    // The term is wrapped in literal double quotes before sending, so summer night
                    // is sent as "summer night". The wrapper keeps the unquoted term for click
                    // logging.
                    SearchResults results = searchManager.searchAll("\"" + stringTerm + "\"", true, true);
                    SearchResultsWrapper wrapper = new SearchResultsWrapper(stringTerm, results);
                    // Cleared on success, so an error left from an earlier failure cannot be
                    // reported again.
                    error = null;
                    return wrapper;
                } catch (PortalClientException.AuthError e) {
                    Log.d(TAG, "Authentication Error: Invalid username or password.");
                    error = AppError.Error.InvalidPassword;
                } catch (PortalClientException.NotAllowed e) {
                    Log.d(TAG, "Not Allowed: Failed to connect to DVD.");
                    error = AppError.Error.Forbidden;
                } catch (PortalClientException.ClientOutdated e) {
                    Log.d(TAG, "ClientOutdated: Failed to connect to DVD.");
                    error = AppError.Error.OutdatedVersion;
                } catch (PortalClientException.InvalidParameter e) {
                    Log.d(TAG, "Invalid Parameter: Failed to connect to DVD.");
                    error = AppError.Error.InvalidParameter;
                } catch (PortalClientException.ServerDownError e) {
                    Log.d(TAG, "Server down: probable outage in effect");
                    error = AppError.Error.ServerDown;
                } catch (PortalClientException.Gone e) {
                    Log.d(TAG, "No longer available: permanently gone.");
                    error = AppError.Error.Gone;
                } catch (PortalClientException e) {
                    // The more specific subclasses are caught first. Any other
                    // PortalClientException lands here as InternalError. Every failing branch then
                    // falls through to return null.
                    Log.d(TAG, "Network Error: Failed to connect to DVD. Please check your device's network connection.", e);
                    error = AppError.Error.InternalError;
                }
            }
            return null;
        }

        /**
         * On the main thread this either reports the error or stores the new results. It then
         * hides the activity's progress bar in both cases, except for ServerDown.
         */
        @Override
        protected void onPostExecute(SearchResultsWrapper wrapperResult) {
            if (isAdded()) {
                if (error != null) {
                    // ServerDown opens the outage screen and returns at once, before the progress
                    // bar code below runs.
                    if (error == AppError.Error.ServerDown) {
                        Kryten.showOutageActivity();
                        return;
                    } else {
                        // An error dialog is shown only if more time has passed since the last
                        // dialog than the interval configured in Kryten. With an interval of 5,000
                        // ms, a last dialog at 100,000 ms and a new error at 103,000 ms, the
                        // difference of 3,000 means no dialog.
                        Date currentDate = new Date();
                        long diff = currentDate.getTime() - lastErrorTimestamp;
                        long networkConnectionAlertDisplayInterval = Kryten
                                .getNetworkConnectionAlertDisplayInterval();
                        if (diff > networkConnectionAlertDisplayInterval) {
                            FragmentActivity fragmentActivity = getActivity();
                            if (fragmentActivity != null) {
                                FragmentManager fragManager = fragmentActivity
                                        .getSupportFragmentManager();
                                Utils.showAlertDialog(fragManager, error);
                                // The timestamp moves only when a dialog is actually shown. It is
                                // also what refreshResult measures its 2-second block against.
                                lastErrorTimestamp = currentDate.getTime();
                            }
                        }
                    }
                } else {
                    // Store the result so we don't need to query from the server again.
                    mSearchResultsWrapper = wrapperResult;
                    // Resetting to 0 after a success lets both the next dialog and the next
                    // refreshResult through without delay.
                    lastErrorTimestamp = 0;
                    refreshView();
                }

                // A fragment's context is its host activity. The instanceof check makes the cast
                // to SearchActivity safe before the progress bar is hidden.
                AppCompatActivity activity = (AppCompatActivity) getContext();
                if (activity != null && activity instanceof SearchActivity) {
                    ((SearchActivity) activity).hideProgressBar();
                }
            }
        }

        /**
         * Applies the stored results for the captured tab. It counts rows with the same per-tab
         * mapping as switchTab and picks the "no result" adapter or the result adapter the same
         * way.
         */
        private void refreshView() {
            int mItemCount = 0;
            switch (tabPosition) {
                case 1:
                    if (mSearchResultsWrapper.searchResults.getMovieResult() != null) {
                        mItemCount = mSearchResultsWrapper.searchResults.getMovieResult().size();
                    }
                    break;
                case 2:
                    if (mSearchResultsWrapper.searchResults.getTvResult() != null) {
                        mItemCount = mSearchResultsWrapper.searchResults.getTvResult().size();
                    }
                    break;
                case 3:
                    if (mSearchResultsWrapper.searchResults.getPeopleResult() != null) {
                        mItemCount = mSearchResultsWrapper.searchResults.getPeopleResult().size();
                    }
                    break;
                case 4:
                    if (mSearchResultsWrapper.searchResults.getGenresResult() != null) {
                        mItemCount = mSearchResultsWrapper.searchResults.getGenresResult().size();
                    }
                    break;
                case 5:
                    if (mSearchResultsWrapper.searchResults.getCollectionResult() != null) {
                        mItemCount = mSearchResultsWrapper.searchResults.getCollectionResult().size();
                    }
                    break;
                case 0:
                    if (mSearchResultsWrapper.searchResults.getAllResult() != null) {
                        mItemCount = mSearchResultsWrapper.searchResults.getAllResult().size();
                    }
                    break;
            }

            FragmentActivity fragmentActivity = getActivity();

            if (fragmentActivity != null) {
                SearchView searchView = getActivity().findViewById(R.id.searchView);

                // Zero rows with a non-empty query in the SearchView shows the single message row.
                // The divider is left untouched on this path.
                if (mItemCount == 0 && searchView.getQuery() != null && searchView.getQuery().toString().length() > 0) {
                    mAdapter = new SearchResultListFragment.NoSearchResultAdapter(getContext());
                    mSearchResultRecyclerView.setAdapter(mAdapter);
                    mSearchResultRecyclerView.invalidate();
                } else {
                    mAdapter = new SearchResultListFragment.SearchResultAdapter(tabPosition, getContext());
                    mSearchResultRecyclerView.setAdapter(mAdapter);
                    mSearchResultRecyclerView.invalidateItemDecorations();
                    // Removing before adding keeps exactly one divider. Adding the same decoration
                    // twice would draw each divider twice.
                    mSearchResultRecyclerView.removeItemDecoration(mSimpleDividerItemDecoration);
                    mSearchResultRecyclerView.addItemDecoration(mSimpleDividerItemDecoration);
                    mSearchResultRecyclerView.invalidate();
                }
            }
        }

        /**
         * Both dialog buttons only dismiss. The retry callback is not invoked, so a retry happens
         * only through a later refreshResult call.
         */
        @Override
        public void onDialogPositiveClick(DialogFragment dialog, RetryCallback callback) {
            dialog.dismiss();
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {
            dialog.dismiss();
        }
    }

    /**
     * Pairs the search results with the unquoted term that produced them. Click logging uses this
     * stored term, while analytics reads the SearchView's current text.
     */
    private class SearchResultsWrapper {
        String searchTerm;
        SearchResults searchResults;
        SearchResultsWrapper(String term, SearchResults results) {
            searchTerm = term;
            searchResults = results;
        }
    }

    /**
     * Renders the stored results for one fixed tab and handles taps on them by opening the
     * matching detail screen.
     */
    private class SearchResultAdapter extends RecyclerView.Adapter<SearchResultHolder> implements
            AdapterView.OnItemClickListener {
        private int mTabPosition;
        /**
         * Recomputed on every getItemCount call from the stored lists. It is not used as a cache.
         */
        private int mItemCount;
        private Context mContext;


        SearchResultAdapter(int tabPosition, Context context) {
            mTabPosition = tabPosition;
            mContext = context;
        }

        @Override
        public SearchResultHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {

            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            SearchResultHolder sematicSearchResultHolder = null;
            View view = null;

            // Each tab from 0 to 5 has its own row layout. Any other value leaves both view and
            // holder null.
            switch (mTabPosition) {
                case 0:
                    view = layoutInflater.inflate(R.layout.search_result_all, parent, false);
                    sematicSearchResultHolder = new SearchResultHolder(view, mContext, mTabPosition);
                    break;
                case 1:
                    view = layoutInflater.inflate(R.layout.search_result_movie, parent, false);
                    sematicSearchResultHolder = new SearchResultHolder(view, mContext, mTabPosition);
                    break;
                case 2:
                    view = layoutInflater.inflate(R.layout.search_result_tv, parent, false);
                    sematicSearchResultHolder = new SearchResultHolder(view, mContext, mTabPosition);
                    break;
                case 3:
                    view = layoutInflater.inflate(R.layout.search_result_people, parent, false);
                    sematicSearchResultHolder = new SearchResultHolder(view, mContext, mTabPosition);
                    break;
                case 4:
                    view = layoutInflater.inflate(R.layout.search_result_genre, parent, false);
                    sematicSearchResultHolder = new SearchResultHolder(view, mContext, mTabPosition);
                    break;
                case 5:
                    view = layoutInflater.inflate(R.layout.search_result_collection, parent, false);
                    sematicSearchResultHolder = new SearchResultHolder(view, mContext, mTabPosition);
                    break;
            }
            // Row views forward touches to the shared detector so a fling over a row still changes
            // tabs.
            if (view != null) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return mGesture.onTouchEvent(event);
                    }
                });
            }
            return sematicSearchResultHolder;
        }

        @Override
        public void onBindViewHolder(SearchResultHolder holder, int position) {
            SearchResult searchResult = null;

            // Uses the same tab-to-list mapping as getItemCount. Binding happens only when
            // getItemCount is above 0, which requires non-null results and a non-null list for
            // this tab.
            switch (mTabPosition) {
                case 0:
                    searchResult = (SearchResult) mSearchResultsWrapper.searchResults.getAllResult().get(position);
                    break;
                case 1:
                    searchResult = (SearchResult) mSearchResultsWrapper.searchResults.getMovieResult().get(position);
                    break;
                case 2:
                    searchResult = (SearchResult) mSearchResultsWrapper.searchResults.getTvResult().get(position);
                    break;
                case 3:
                    searchResult = (SearchResult) mSearchResultsWrapper.searchResults.getPeopleResult().get(position);
                    break;
                case 4:
                    searchResult = (SearchResult) mSearchResultsWrapper.searchResults.getGenresResult().get(position);
                    break;
                case 5:
                    searchResult = (SearchResult) mSearchResultsWrapper.searchResults.getCollectionResult().get(position);
                    break;
            }


            // Passes itself to the holder as the click listener, and taps come back to onItemClick
            // with the row position.
            holder.bindSearchResult(searchResult, position, this);
        }

        @Override
        public int getItemCount() {
            // Null results, a null list for the tab, or a tab outside 0 to 5 all give 0 rows.
            if (mSearchResultsWrapper != null && mSearchResultsWrapper.searchResults != null) {
                switch (mTabPosition) {
                    case 0:
                        mItemCount = mSearchResultsWrapper.searchResults.getAllResult() != null ?
                                mSearchResultsWrapper.searchResults.getAllResult().size() : 0;
                        break;
                    case 1:
                        mItemCount = mSearchResultsWrapper.searchResults.getMovieResult() != null ?
                                mSearchResultsWrapper.searchResults.getMovieResult().size() : 0;
                        break;
                    case 2:
                        mItemCount = mSearchResultsWrapper.searchResults.getTvResult() != null ?
                                mSearchResultsWrapper.searchResults.getTvResult().size() : 0;
                        break;
                    case 3:
                        mItemCount = mSearchResultsWrapper.searchResults.getPeopleResult() != null ?
                                mSearchResultsWrapper.searchResults.getPeopleResult().size() : 0;
                        break;
                    case 4:
                        mItemCount = mSearchResultsWrapper.searchResults.getGenresResult() != null ?
                                mSearchResultsWrapper.searchResults.getGenresResult().size() : 0;
                        break;
                    case 5:
                        mItemCount = mSearchResultsWrapper.searchResults.getCollectionResult() != null ?
                                mSearchResultsWrapper.searchResults.getCollectionResult().size() : 0;
                        break;
                    default:
                        mItemCount = 0;
                }
                return mItemCount;
            } else {
                return 0;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            SearchResult searchResult;
            // Fixed category tabs know their result type. Tab 0 mixes types and dispatches on each
            // result's data type.
            switch (mTabPosition) {
                case 1:
                    searchResult = mSearchResultsWrapper.searchResults.getMovieResult().get(position);
                    // TV results also go through createMovieBase, which takes a MovieResult, so
                    // ShowResult must be assignable to MovieResult.
                    MovieResult movieResult = (MovieResult) searchResult;
                    redirectTDP(createMovieBase(movieResult,movieResult.getType()),
                            mSearchResultsWrapper.searchTerm);
                    break;
                case 2:
                    searchResult = mSearchResultsWrapper.searchResults.getTvResult().get(position);
                    ShowResult tvResult = (ShowResult) searchResult;
                    redirectTDP(createMovieBase(tvResult,tvResult.getType()),
                            mSearchResultsWrapper.searchTerm);
                    break;
                case 3:
                    searchResult = mSearchResultsWrapper.searchResults.getPeopleResult().get(position);
                    redirectRDP(searchResult.getId(), searchResult.getName(),
                            searchResult.getStrackId(), mSearchResultsWrapper.searchTerm);
                    break;
                case 4:
                    searchResult = mSearchResultsWrapper.searchResults.getGenresResult().get(position);
                    // Within the genres tab, the concrete result class decides between the
                    // alternate-genre screen and the normal genre screen.
                    boolean isAltGenre = searchResult instanceof AltGenreResult;
                    redirectGDP(searchResult.getId(), searchResult.getName(),
                            searchResult.getStrackId(), mSearchResultsWrapper.searchTerm, isAltGenre);
                    break;
                case 5:
                    searchResult = mSearchResultsWrapper.searchResults.getCollectionResult().get(position);
                    CollectionResult collectionResult = (CollectionResult)searchResult;
                    redirectCDP(collectionResult.getCollectionName(), searchResult.getName(),
                            collectionResult.getListsCount(), searchResult.getStrackId(),
                            mSearchResultsWrapper.searchTerm);
                    break;
                case 0:
                    searchResult = mSearchResultsWrapper.searchResults.getAllResult().get(position);
                    switch (searchResult.getDataType()) {
                        case TV:
                            ShowResult tvAllResult = (ShowResult)searchResult;
                            redirectTDP(createMovieBase(tvAllResult,tvAllResult.getType()),
                                    mSearchResultsWrapper.searchTerm);
                            break;
                        case MOVIES:
                            MovieResult movieAllResult = (MovieResult)searchResult;
                            redirectTDP(createMovieBase(movieAllResult,movieAllResult.getType()),
                                    mSearchResultsWrapper.searchTerm);
                            break;
                        case GENRE:
                            redirectGDP(searchResult.getId(), searchResult.getName(),
                                    searchResult.getStrackId(),
                                    mSearchResultsWrapper.searchTerm, false);
                            break;
                        case ALTGENRE:
                            redirectGDP(searchResult.getId(), searchResult.getName(),
                                    searchResult.getStrackId(),
                                    mSearchResultsWrapper.searchTerm, true);
                            break;
                        case PEOPLE:
                            redirectRDP(searchResult.getId(), searchResult.getName(),
                                    searchResult.getStrackId(), mSearchResultsWrapper.searchTerm);
                            break;
                        case COLLECTION:
                            CollectionResult colResult = (CollectionResult)searchResult;
                            redirectCDP(colResult.getCollectionName(), searchResult.getName(),
                                    colResult.getListsCount(), searchResult.getStrackId(),
                                    mSearchResultsWrapper.searchTerm);
                            break;
                        // A result type with no case is treated as a suggestion, and the tapped
                        // row's text becomes a new query.
                        default:
                        popularSearchResult(view);
                    }
                    break;
                default:
                    popularSearchResult(view);
            }
        }

        /**
         * Builds the title object that the detail screen opens with, copying id, name, box art and
         * strack id from the search result.
         */
        private MovieBase createMovieBase(MovieResult result, MovieBase.Type type) {
            return new MovieBase(result.getId(), result.getName(), result.getBoxarts(), type, result.getStrackId());
        }

        /**
         * Sends a "search" event with the SearchView's current text and the tapped result's type
         * and name. It does nothing without an activity, when the Kryten flag is off, when the
         * SearchView is missing, or when the activity has no analytics instance.
         */
        private void logQueryToGoogleAnalytics(String type, String searchResultName) {
            if (getActivity() == null) {
                return;
            }

            SearchView searchView = getActivity().findViewById(R.id.searchView);

            if (Kryten.isGoogleAnalyticsAnswersEnabled() &&
                    searchView != null) {

                // This cast assumes the host activity extends DvdAppCompatActivity.
                DvdAppCompatActivity activity = (DvdAppCompatActivity)getActivity();
                FirebaseAnalytics firebaseAnalytics = activity.getFirebaseAnalyticsInstance();
                if(firebaseAnalytics != null){
                    Bundle bundle = new Bundle();
                    bundle.putString("search_term", searchView.getQuery().toString());
                    bundle.putString("type", type);
                    bundle.putString("name", searchResultName);
                    firebaseAnalytics.logEvent("search", bundle);
                }
            }
        }

        /**
         * Shared path for movies and TV. It logs to analytics, reports the click to the server as
         * "MDP", clears the search focus and then opens the title detail screen.
         */
        private void redirectTDP(MovieBase movie, String searchTerm) {
            logQueryToGoogleAnalytics(String.valueOf(movie.getType()),movie.getName());
            setLogClick(new LogClickParams(movie.getId(), movie.getStrackId(), "MDP", searchTerm));
            ((SearchActivity)getActivity()).clearFocus();
            Kryten.redirectToTitleDetailActivity(getActivity(), movie, false, false);
        }

        /**
         * Opens AltGenreActivity or GenreActivity with the genreId and genreName extras. The same
         * flag also chooses the "AltGenre" or "Genre" label used for both logs.
         */
        private void redirectGDP(int genreId, CharSequence genreName, String strackId, String queryText, boolean isAltGenre) {
            Intent intent = new Intent(getActivity().getApplicationContext(), isAltGenre ? AltGenreActivity.class : GenreActivity.class);
            intent.putExtra("genreId", genreId);
            intent.putExtra("genreName", genreName);
            setLogClick(new LogClickParams(genreId, strackId, isAltGenre? "AltGenre" : "Genre", queryText));
            logQueryToGoogleAnalytics(isAltGenre ? "AltGenre" : "Genre",genreName.toString());
            ((SearchActivity)getActivity()).clearFocus();
            startActivity(intent);
        }

        /**
         * Opens RoleActivity with the roleId and roleName extras. The server click log uses "RDP"
         * and the analytics event uses "Role".
         */
        private void redirectRDP(int roleId, CharSequence roleName, String strackId, String queryText) {
            Intent intent = new Intent(getActivity().getApplicationContext(),
                    RoleActivity.class);
            intent.putExtra("roleId", roleId);
            intent.putExtra("roleName", roleName);
            setLogClick(new LogClickParams(roleId, strackId, "RDP", queryText));
            logQueryToGoogleAnalytics("Role",roleName.toString());
            ((SearchActivity)getActivity()).clearFocus();
            startActivity(intent);
        }

        private void redirectCDP(CharSequence collectionName, CharSequence listName, int listCount,
                                 String strackId, String queryName) {
            // Kryten takes the list name before the collection name, which is the reverse of this
            // method's parameter order.
            Kryten.redirectToCollectionActivity(mContext, listName, collectionName,
                    listCount, false);
        }

        /**
         * Treats the tapped TextView's text as a new query. It fills the SearchView and then runs
         * refreshResult directly, which is still subject to the 2-second block after an error.
         */
        private void popularSearchResult(View view) {
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                String queryText = tv.getText().toString();
                SearchView searchView = getActivity().findViewById(R.id.searchView);
                searchView.setQuery(queryText, false);
                searchView.setIconified(false);
                searchView.clearFocus();
                refreshResult(queryText);
            }
        }

        /**
         * Reports a result tap to the server without waiting for the answer. Only params[0] is
         * read, so at least one value is required, and every caller passes exactly one.
         */
        private void setLogClick(LogClickParams... params) {
            SearchManager semanticManager = SearchManager.getInstance();
            // Both callback bodies are empty, so a failed click log has no effect on navigation.
            semanticManager.setLogClick(params[0].id, params[0].strackId, params[0].type,
                    params[0].searchTerm, new PortalCallback<Void>() {
                        @Override
                        public void success(Void result) {
                        }

                        @Override
                        public void error(PortalClientError error) {
                        }
                    });
        }
    }

    /**
     * Shows exactly one row holding the "no result" message, whatever the tab.
     */
    private class NoSearchResultAdapter extends RecyclerView.Adapter<SearchNoResultHolder> {
        private Context mContext;

        NoSearchResultAdapter(Context context) {
            mContext = context;
        }

        @Override
        public SearchNoResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.search_no_result, parent, false);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return mGesture.onTouchEvent(event);
                }
            });
            // The row is made visible explicitly when it is created, regardless of what the layout
            // sets.
            view.setVisibility(View.VISIBLE);

            // The holder receives the fragment's tab at creation time, not the tab a search was
            // made for.
            return new SearchNoResultHolder(view, mContext, tabPosition);
        }

        @Override
        public void onBindViewHolder(SearchNoResultHolder holder, int position) {
        }

        /**
         * Always one row, so the message appears even though there is no data to bind.
         */
        @Override
        public int getItemCount() {
            return 1; //To display message
        }
    }

    /**
     * Bundles the four values that setLogClick forwards to SearchManager.setLogClick.
     */
    private static class LogClickParams {
        int id;
        String strackId;
        String type;
        String searchTerm;

        LogClickParams(int id, String strackId, String type, String searchTerm) {
            this.id = id;
            this.strackId = strackId;
            this.type = type;
            this.searchTerm = searchTerm;
        }
    }

    /**
     * Moves to the previous tab if there is one. From tab 2 it selects tab 1 in the TabLayout and
     * then redraws the list for tab 1. Tab 0 ignores the swipe.
     */
    public void onSwipeRight() {
        int tabPosition = getTabPosition();
        if (tabPosition > 0) {
            TabLayout mTabLayout = getActivity().findViewById(R.id.search_tab_layout);
            // A null tab from getTabAt throws here and is caught by the fling handler's catch
            // block.
            mTabLayout.getTabAt(tabPosition - 1).select();
            switchTab(tabPosition - 1);
        }
    }

    /**
     * Moves to the next tab, but only up to tab 4. From tab 3 it goes to 4, and at 4 or above
     * nothing happens, so swiping never reaches tab 5 and only a direct switchTab call shows it.
     */
    public void onSwipeLeft() {
        int tabPosition = getTabPosition();
        if (tabPosition < 4) {
            TabLayout mTabLayout = getActivity().findViewById(R.id.search_tab_layout);
            mTabLayout.getTabAt(tabPosition + 1).select();
            switchTab(tabPosition + 1);
        }
    }
}
