/*
 * Forwards errors unchanged to a wrapped callback and leaves success handling for subclasses to
 * implement.
 */
package com.netflix.portal.client.impl;

import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;

public abstract class DefaultPortalCallback<T> implements PortalCallback<T> {
    private final PortalCallback<T> callback;

    public DefaultPortalCallback(final PortalCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void error(final PortalClientError e) {
        this.callback.error(e);
    }
}
