/*
 * Extends an OkHttp cookie jar with ways to attach a backing cookie store, clear every cookie,
 * load cookies from strings and check whether any are held.
 */
package com.netflix.portal.client.impl;

import com.netflix.portal.client.CookieStore;

import java.util.List;

import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public interface ClearableCookieJar extends CookieJar {
    void setCookieStore(CookieStore store);

    void clearCookies();

    void loadCookies(List<String> cookies);

    void loadCookies(List<String> cookies, HttpUrl url);

    boolean hasCookies();
}
