package com.netflix.portal.client;

import com.netflix.portal.model.reviews.ReviewError;

import java.util.List;

/**
 * Review callback for portal calls which returns the resulting object as the parameter on success.
 *
 * @param <T> object returned on successful call.
 */
public interface ReviewCallback<T> {
    /**
     * Called when portal call is successful.
     *
     * @param item the object returned from the portal call.
     */
    public void success(T item);

    /**
     * Called when portal call fails.
     *
     * @param error the error object returned from the portal call.
     * @param errors the review errors parsed from the error body, or null if none could be parsed.
     */
    public void error(PortalClientError error, List<ReviewError> errors);
}
