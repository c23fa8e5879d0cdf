/*
 * Wraps a string-to-string map and reads typed values from it, converting each raw string only
 * when the key is present. Getters without a default return null for a missing key, and those with
 * a default return that default instead. Number getters throw NumberFormatException on a malformed
 * value, while boolean getters yield false for anything but a case-insensitive "true".
 */
package com.netflix.portal.client;

import java.util.HashMap;
import java.util.Map;

public class PortalConfig {
    private final Map<String, String> config;

    PortalConfig() {
        this.config = new HashMap<>();
    }

    PortalConfig(final Map<String, String> config) {
        // Keeps the given map itself rather than a copy, so later changes made by the caller show
        // through every getter.
        this.config = config;
    }

    public String getString(final String key) {
        return this.config.get(key);
    }

    public String getString(final String key, final String defaultValue) {
        final String value = this.config.get(key);
        return (value != null ? value : defaultValue);
    }

    public Integer getInteger(final String key) {
        final String value = this.config.get(key);
        return (value != null ? Integer.valueOf(value) : null);
    }

    public int getInteger(final String key, int defaultValue) {
        final String value = this.config.get(key);
        return (value != null ? Integer.parseInt(value) : defaultValue);
    }

    public Long getLong(final String key) {
        final String value = this.config.get(key);
        return (value != null ? Long.valueOf(value) : null);
    }

    public long getLong(final String key, final long defaultValue) {
        final String value = this.config.get(key);
        return (value != null ? Long.parseLong(value) : defaultValue);
    }

    public Boolean getBoolean(final String key) {
        final String value = this.config.get(key);
        return (value != null ? Boolean.valueOf(Boolean.parseBoolean(value)) : null);
    }

    public boolean getBoolean(final String key, boolean defaultValue) {
        final String value = this.config.get(key);
        return (value != null ? Boolean.parseBoolean(value) : defaultValue);
    }
}
