package com.netflix.portal.client;

import java.util.Map;

/**
 * A manager of the HTTP session state.
 */
public interface CookieStore {

    /**
     * Load the stored cookies
     *
     * @return cookie state
     */
    Map<String, String> loadCookies();

    /**
     * Store the given cookies
     */
    void storeCookies(Map<String, String> newCookies);

    /**
     * Remove persisted cookies
     */
    void clearCookies();

}
