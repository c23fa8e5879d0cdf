/*
 * Routes search, trending-now and click-logging requests to the shared portal client, with a
 * blocking and a callback form of each. Search terms have backtick, caret and backslash characters
 * removed before they are sent. Trending-now results are cached in memory with an expiry time that
 * both the blocking and callback paths share, guarded by this instance's monitor. The cache
 * lifetime is read from non-reloading config when the singleton is built.
 */
package com.netflix.portal.client;

import com.netflix.portal.client.impl.DefaultPortalCallback;
import com.netflix.portal.model.search.SearchResults;

import java.util.List;

public class SearchManager {
    /**
     * Matches a single backtick, caret or backslash; replaceAll drops each match, so a term with
     * one caret inside loses just that caret.
     */
    private static final String INVALID_URL_CHARS_REGEX = "\\`|\\^|\\\\";
    private static final SearchManager instance = new SearchManager();

    private final PortalClient client;

    /**
     * Cache lifetime in milliseconds: 12 * 60 * 60 * 1000 = 43,200,000. The constructor replaces
     * it with the configured value when one exists.
     */
    private long trendingNowExpireTimeout = 12 * 60 * 60 * 1000; // 12 hours
    /**
     * Last fetched trending list and the wall-clock millisecond after which it counts as stale;
     * both are read and written only inside blocks synchronized on this instance.
     */
    private List<String> trendingNowCache;
    private long trendingNowExpireTime;

    private SearchManager() {
        this.client = PortalClient.getInstance();
        // The defaulted getInteger returns an int, so the configured timeout must fit in an int; a
        // missing key keeps the 12-hour value.
        this.trendingNowExpireTimeout = this.client.getConfigNonReloading().getInteger("trending_now_cache_timeout", 12 * 60 * 60 * 1000);
    }

    public static SearchManager getInstance() {
        return instance;
    }

    public SearchResults searchAll(final String term) {
        final String safeTerm = term.replaceAll(INVALID_URL_CHARS_REGEX, "");
        return this.client.searchAll(safeTerm);
    }

    public SearchResults searchAll(final String term, final boolean autoResolve) {
        final String safeTerm = term.replaceAll(INVALID_URL_CHARS_REGEX, "");
        return this.client.searchAll(safeTerm, autoResolve);
    }

    public SearchResults searchAll(final String term, final boolean autoSwap, final boolean limit) {
        final String safeTerm = term.replaceAll(INVALID_URL_CHARS_REGEX, "");
        return this.client.searchAll(safeTerm, autoSwap, limit);
    }

    public void searchAll(final String term, final PortalCallback<SearchResults> callback) {
        final String safeTerm = term.replaceAll(INVALID_URL_CHARS_REGEX, "");
        this.client.searchAll(safeTerm, callback);
    }

    public void searchAll(final String term, final boolean autoResolve, final PortalCallback<SearchResults> callback) {
        final String safeTerm = term.replaceAll(INVALID_URL_CHARS_REGEX, "");
        this.client.searchAll(safeTerm, autoResolve, callback);
    }

    public void searchAll(final String term, final boolean autoSwap, final boolean limit, final PortalCallback<SearchResults> callback) {
        final String safeTerm = term.replaceAll(INVALID_URL_CHARS_REGEX, "");
        this.client.searchAll(safeTerm, autoSwap, limit, callback);
    }

    /**
     * Returns the cached list while it is non-null and unexpired. Otherwise it fetches outside the
     * lock, so concurrent callers may each fetch, and the last to finish sets the cache.
     */
    public List<String> getTrendingNow(final int searches) {
        synchronized (this) {
            if (this.trendingNowCache != null && (System.currentTimeMillis() < this.trendingNowExpireTime)) {
                return this.trendingNowCache;
            }
        }
        client.getConfig().getInteger("tending_now_timeout");
        // Expiry is computed before the fetch starts, so time spent fetching counts against the
        // cache lifetime.
        final long expireTime = System.currentTimeMillis() + this.trendingNowExpireTimeout;
        final List<String> trendingNow = this.client.getTrendingNow(searches);
        synchronized (this) {
            this.trendingNowExpireTime = expireTime;
            return this.trendingNowCache = trendingNow;
        }
    }

    /**
     * A valid cached list goes straight to the callback on the calling thread. Otherwise the
     * fetched list is cached with an expiry measured from its arrival, and errors reach the given
     * callback through DefaultPortalCallback without touching the cache.
     */
    public void getTrendingNow(final int searches, final PortalCallback<List<String>> callback) {
        final List<String> cached;
        synchronized (this) {
            cached = (this.trendingNowCache != null && (System.currentTimeMillis() < this.trendingNowExpireTime)) ? this.trendingNowCache : null;
        }
        if (cached != null) {
            callback.success(cached);
        } else {
            this.client.getTrendingNow(searches, new DefaultPortalCallback<List<String>>(callback) {
                @Override
                public void success(final List<String> trendingNowCache) {
                    synchronized (SearchManager.this) {
                        SearchManager.this.trendingNowCache = trendingNowCache;
                        SearchManager.this.trendingNowExpireTime = System.currentTimeMillis() + SearchManager.this.trendingNowExpireTimeout;
                    }
                    callback.success(trendingNowCache);
                }
            });
        }
    }

    public void setLogClick(final int productId, final String ftype) {
        // Source is fixed to "MDP" and no source ids are sent.
        this.client.setLogclick(productId, ftype, "MDP", null);
    }

    public void setLogClick(final int productId, final String ftype, final PortalCallback<Void> callback) {
        this.client.setLogclick(productId, ftype, "MDP", null, callback);
    }

    public void setLogClick(final int productId, final String ftype, final String src, final String srcIds) {
        this.client.setLogclick(productId, ftype, src, srcIds);
    }

    public void setLogClick(final int productId, final String ftype, final String src, final String srcIds, final PortalCallback<Void> callback) {
        this.client.setLogclick(productId, ftype, src, srcIds, callback);
    }
}
