/*
 * Static helpers for network state. One reports whether the device has a usable connection; the
 * other maps a portal client error type onto AppError.Error, so AppError can produce user text.
 */
package com.elmenix.kryten.global;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netflix.portal.client.PortalClientError;

public class Network
{
    protected static final String TAG = "Network";

    /**
     * Returns true when an active network is connected or still connecting. Returns false when the
     * connectivity service is unavailable or no network is active.
     */
    public static boolean isNetworkAvailable(Context appContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null)
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting())
            return true;
        else
            return false;
    }

    /**
     * Maps ten portal error types to same-named constants, except that CLIENT_OUTDATED becomes
     * OutdatedVersion rather than ClientOutdated. Any other type gives null, which callers must
     * handle before passing the result to AppError, whose switches throw on null.
     */
    public static AppError.Error getAppError(PortalClientError axisError) {

        AppError.Error appError = null;
        switch (axisError.getType()) {
            case COMM_ERROR:
                appError = AppError.Error.CommError;
                break;
            case INVALID_PARAMETER:
                appError = AppError.Error.InvalidParameter;
                break;
            case AUTH_ERROR:
                appError = AppError.Error.AuthError;
                break;
            case NEED_AUTH:
                appError = AppError.Error.NeedAuth;
                break;
            case NOT_ALLOWED:
                appError = AppError.Error.NotAllowed;
                break;
            case CLIENT_ERROR:
                appError = AppError.Error.ClientError;
                break;
            case CUST_INFO_MISSING:
                appError = AppError.Error.CustInfoMissing;
                break;
            case CLIENT_OUTDATED:
                appError = AppError.Error.OutdatedVersion;
                break;
            case SERVER_DOWN:
                appError = AppError.Error.ServerDown;
                break;
            case GONE:
                appError = AppError.Error.Gone;
                break;
            default:
                appError = null;
        }
        return appError;

    }

}
