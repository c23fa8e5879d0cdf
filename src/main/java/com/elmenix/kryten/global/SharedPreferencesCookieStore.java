/*
 * Persists portal cookies as name-to-value strings in a private shared-preferences file named
 * CookieStore, so they outlast the process. The portal client loads, stores and clears them
 * through the CookieStore interface.
 */
package com.elmenix.kryten.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.netflix.portal.client.CookieStore;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesCookieStore implements CookieStore {

    private SharedPreferences sharedPreferences;

    public SharedPreferencesCookieStore(Context context) {
        sharedPreferences = context.getSharedPreferences("CookieStore", Context.MODE_PRIVATE);
    }

    @Override
    public Map<String, String> loadCookies() {
        // Returns a fresh copy. Every stored value is cast to String, which holds because
        // storeCookies writes only strings.
        Map<String, String> map = new HashMap<>();
        Map<String, ?> allCookies = sharedPreferences.getAll();
        for (String key : allCookies.keySet()) {
            map.put(key, (String) allCookies.get(key));
        }
        return map;
    }

    @Override
    public void storeCookies(Map<String, String> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Merges rather than replaces: the given names overwrite stored ones, and names absent
        // from the map stay stored.
        for (String key : cookies.keySet()) {
            String cookie = cookies.get(key);
            editor.putString(key, cookie);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    @Override
    public void clearCookies() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes every entry in this preferences file.
        editor.clear();
        editor.apply();
    }

}
