/*
 * Keeps at most one cookie per name in a map, with later cookies replacing earlier ones. After
 * each save it writes the whole map to the attached store as name-to-string pairs. When a request
 * finds too few cookies held, it parses the store's strings against the request URL. If a string
 * fails to parse, it retries on a mapped host and rebuilds the cookie for the request's domain.
 * Every method synchronizes on the jar, so the map and the store reference change under one lock.
 */
package com.netflix.portal.client.impl;

import com.netflix.portal.client.CookieStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * {@link ClearableCookieJar} implementation which keeps cookies in memory and mirrors them to the {@link CookieStore}.
 * It queries the {@link CookieStore} when fewer than two cookies are held.
 */
public class InMemoryCookieJar implements ClearableCookieJar {
    private static final HttpUrl dvdComCookieStoreUrl = HttpUrl.parse("https://www.elmenix.com");
    /**
     * Default URL for parsing strings passed to loadCookies without a URL, and for the probe in
     * hasCookies.
     */
    private static final HttpUrl netflixCookieStoreUrl = HttpUrl.parse("https://www.netflix.com");

    private final Map<String, Cookie> namedCookies = new HashMap<>();
    private CookieStore cookieStore;

    @Override
    public synchronized void setCookieStore(final CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    @Override
    public synchronized void saveFromResponse(final HttpUrl url, final List<Cookie> cookies) {
        // Keying by name alone means two cookies with the same name but different domains or paths
        // overwrite each other.
        for (final Cookie cookie : cookies) {
            this.namedCookies.put(cookie.name(), cookie);
        }

        if (this.cookieStore != null) {
            // The full map is written each time, not just the new cookies, so each store write
            // carries a snapshot of every held cookie.
            final Map<String, String> savedCookies = new HashMap<>();
            for (final Cookie cookie : this.namedCookies.values()) {
                savedCookies.put(cookie.name(), cookie.toString());
            }

            this.cookieStore.storeCookies(savedCookies);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(final HttpUrl url) {
        // Make sure we try to load cookies if they aren't set up
        if (this.namedCookies.size() < 2 && this.cookieStore != null) {
            final Map<String, String> results = this.cookieStore.loadCookies();
            for (final String key : results.keySet()) {
                // Cookie.parse returns null when the string's domain does not fit the URL host,
                // which triggers the retry below.
                Cookie cookie = Cookie.parse(url, results.get(key));
                // The retry keeps the scheme as https and the path, swaps the host suffix, and on
                // success copies name, value, expiry, path, secure and httpOnly into a cookie
                // whose domain fits the request.
                if (cookie == null && url.host().endsWith(".netflix.com")) {
                    // Retry against the matching dvd.com host and map the cookie back to netflix.com
                    cookie = Cookie.parse(
                        new HttpUrl.Builder().scheme("https").host(url.host().replace(".netflix.com", ".elmenix.com"))
                            .addEncodedPathSegments(String.join("/", url.encodedPathSegments())).build(),
                        results.get(key));
                    if (cookie != null) {
                        final Cookie.Builder b = new Cookie.Builder();
                        b.name(cookie.name()).value(cookie.value()).expiresAt(cookie.expiresAt()).domain("netflix.com")
                            .path(cookie.path());
                        if (cookie.secure()) {
                            b.secure();
                        }
                        if (cookie.httpOnly()) {
                            b.httpOnly();
                        }
                        cookie = b.build();
                    }
                }

                // Entries are keyed by the store's key rather than cookie.name(); the two agree
                // when the store holds what saveFromResponse wrote.
                if (cookie != null) {
                    this.namedCookies.put(key, cookie);
                }
            }
        }

        final List<Cookie> matchingCookies = new ArrayList<>();
        for (final Cookie cookie : this.namedCookies.values()) {
            // Only cookies whose domain, path and secure flag fit the URL are sent.
            if (cookie.matches(url)) {
                matchingCookies.add(cookie);
            }
        }
        return matchingCookies;
    }

    @Override
    public synchronized void loadCookies(final List<String> cookies) {
        final List<Cookie> cookieObjects = new ArrayList<>();
        for (final String s : cookies) {
            final Cookie cookie = Cookie.parse(netflixCookieStoreUrl, s);
            // Skip strings that cannot be parsed as cookies for this URL
            if (cookie != null) {
                cookieObjects.add(cookie);
            }
        }
        // Going through saveFromResponse also mirrors the cookies to the store. The monitor is
        // reentrant, so the nested synchronized call does not block.
        this.saveFromResponse(netflixCookieStoreUrl, cookieObjects);
    }

    @Override
    public synchronized void loadCookies(final List<String> cookies, final HttpUrl url) {
        final List<Cookie> cookieObjects = new ArrayList<>();
        for (final String cookie : cookies) {
            final Cookie parsed = Cookie.parse(url, cookie);
            if (parsed != null) {
                cookieObjects.add(parsed);
            }
        }
        this.saveFromResponse(url, cookieObjects);
    }

    @Override
    public synchronized void clearCookies() {
        // Clears both memory and the store, so a later loadForRequest cannot bring the cleared
        // cookies back.
        this.namedCookies.clear();
        if (this.cookieStore != null) {
            this.cookieStore.clearCookies();
        }
    }

    @Override
    public synchronized boolean hasCookies() {
        // The store is probed only when memory is empty. loadForRequest fills the map as a side
        // effect, so the result counts stored cookies that parse for the default URL.
        if (this.namedCookies.isEmpty() && this.cookieStore != null) {
            // Try to load cookies to see if we have stored at least one cookie.
            this.loadForRequest(netflixCookieStoreUrl);
        }
        return !this.namedCookies.isEmpty();
    }
}
