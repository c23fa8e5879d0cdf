/*
 * Holds one portal session cookie as an immutable value: all seven attributes are fixed by the
 * constructor and can only be read back through the getters, so changing any attribute means
 * building a new instance.
 */
package com.netflix.portal.client;

/**
 * A portal session cookie, as handed to the app to copy into its web views.
 */
public class Cookie {
    private final String name;
    private final String value;
    /**
     * Stored as a plain long; nothing here converts or checks its unit, so it keeps whatever the
     * caller passed.
     */
    private final long expiresAt;
    private final String domain;
    private final String path;
    private final boolean secure;
    private final boolean httpOnly;

    public Cookie(String name, String value, long expiresAt, String domain, String path, boolean secure, boolean httpOnly) {
        this.name = name;
        this.value = value;
        this.expiresAt = expiresAt;
        this.domain = domain;
        this.path = path;
        this.secure = secure;
        this.httpOnly = httpOnly;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public String getDomain() {
        return domain;
    }

    public String getPath() {
        return path;
    }

    public boolean isSecure() {
        return secure;
    }

    public boolean isHttpOnly() {
        return httpOnly;
    }
}
