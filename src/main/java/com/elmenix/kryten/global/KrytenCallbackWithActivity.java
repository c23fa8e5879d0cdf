/*
 * Base for portal callbacks that need the calling Activity. The constructor stores the activity in
 * a protected field for subclasses, which must supply both success and error handling.
 */
package com.elmenix.kryten.global;

import android.app.Activity;

import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;

public abstract class KrytenCallbackWithActivity<T> implements PortalCallback<T> {

    protected Activity activity;

    public KrytenCallbackWithActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public abstract void error(PortalClientError error);

    @Override
    public abstract void success(T data);

}
