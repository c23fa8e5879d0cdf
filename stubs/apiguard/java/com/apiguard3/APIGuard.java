package com.apiguard3;

import android.content.Context;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the APIGuard bot-protection SDK, which can't be had here: it holds the members the
 * app calls. Initialising reports success through the callback; once initialised, each request
 * gets a token header for its environment; responses are not analysed.
 */
public class APIGuard {
    public static final String TOKEN_HEADER = "X-APIGuard-Token";

    public interface InitializationCallback {
        void checkCertificates(List<Certificate> certificates, String onMessage) throws IOException;

        void log(String onMessage);

        void onInitializationSuccess();

        void onInitializationFailure(String onMessage);
    }

    private static final APIGuard instance = new APIGuard();

    private String environment;
    private String session;

    public static APIGuard getSharedInstance() {
        return instance;
    }

    public synchronized void initialize(Context context, InitializationCallback callback, int configResource, String environment) {
        this.environment = environment;
        this.session = UUID.randomUUID().toString();
        callback.log("initialized for " + environment);
        callback.onInitializationSuccess();
    }

    public synchronized Map<String, String> generateHeaders(String url, String method, Map<String, List<String>> headers, byte[] body) {
        Map<String, String> generated = new HashMap<>();
        if (session != null)
            generated.put(TOKEN_HEADER, environment + ":" + session + ":" + method);
        return generated;
    }

    public void analyzeResponse(String url, Map<String, List<String>> headers, byte[] body, int code) {
    }
}
