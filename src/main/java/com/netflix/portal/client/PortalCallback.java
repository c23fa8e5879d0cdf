package com.netflix.portal.client;

/**
 * Used to notify a caller asynchronously when its request completes, either
 * successfully or with an error.
 */
public interface PortalCallback<T> {
    /**
     * Notifies the caller that the request has completed successfully.
     *
     * @param result  the requested results
     */
    public abstract void success(T result);

    /**
     * Notifies the caller that an error occurred while processing the request.
     *
     * @param e  the error that occurred
     */
    public abstract void error(PortalClientError e);
    }
