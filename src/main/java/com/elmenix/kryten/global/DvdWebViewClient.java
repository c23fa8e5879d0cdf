/*
 * Keeps a WebView on pages whose host is the fixed domain or one of its subdomains, and fades the
 * view in once a page finishes. onPageStarted parses each URL and stops loading when the host
 * fails isNetflixHost. Unparseable URLs and, in production, SSL errors are passed to
 * handleUrlError, which only logs.
 */
package com.elmenix.kryten.global;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.MalformedURLException;
import java.net.URL;

public class DvdWebViewClient extends WebViewClient {

    private static final String TAG = "DvdWebViewClient";

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        Log.d(TAG, "onPageStarted: " + url);

        try {

            // get host components from url
            URL netflixUrl = new URL(url);
            String domain = netflixUrl.getHost();
            String protocol = netflixUrl.getProtocol();

            Log.d(TAG, "URL check: domain=" + domain + "; protocol=" + protocol);

            if ( ! isNetflixHost(domain) ) {
                Log.e(TAG, "URL is invalid; must end with netflix.com and must be https!");
                // Stopping before reporting keeps the rejected page from continuing to load.
                view.stopLoading();
                handleUrlError(url);
            } else {
                Log.d(TAG, "URL check passed!");
            }

        } catch (MalformedURLException e) {
            // A URL that cannot be parsed is reported, but loading is not stopped on this path.
            handleUrlError(url);
        }

    }

    /**
     * Only logs the URL; every rejection path in this class calls it.
     */
    public void handleUrlError(String url) {

        Log.d(TAG, "Bad url alert! url=" + url);

    }

    private static boolean isNetflixHost(String domain) {
        if (domain == null) {
            return false;
        }
        String host = domain.toLowerCase(java.util.Locale.ROOT);
        return host.equals("netflix.com") || host.endsWith(".netflix.com");
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        Log.d(TAG, "onPageFinished: " + url);

        final WebView v = view;

        // fade the web view in shortly after the page has finished loading

        final Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper because view animation runs on the UI thread. After a 100 ms
        // delay, a 500 ms animation brings alpha to fully opaque.
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                if (v != null) {
                    v.animate()
                            .alpha(1f)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .setDuration(500);
                }
            }
        }, 100);

    }


    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        // log ssl error
        Log.d(TAG, "onReceivedSslError: " + error);

        // handle ssl error, based on build type
        if (com.elmenix.kryten.global.util.Kryten.isProductionRelease()) {
            // log and handle url error
            handler.cancel();
            // Cancelling refuses the certificate, so the page does not load; only production also
            // reports the URL.
            handleUrlError(error.getUrl());
        } else {
            // never load a page over an invalid certificate
            handler.cancel();
        }

    }


}
