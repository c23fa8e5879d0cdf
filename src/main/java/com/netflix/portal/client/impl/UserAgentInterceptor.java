/*
 * Builds a fresh User-Agent header for each OkHttp request from a base agent and a map of
 * name/version pairs, reading both anew on every call because other threads may change them at any
 * time.
 */
package com.netflix.portal.client.impl;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sets the User-Agent header of every request: the agent that was set, followed by the
 * "name/version" pairs that were set.
 */
public class UserAgentInterceptor implements Interceptor {
    private volatile String userAgent;
    private final java.util.Map<String, String> versions = new java.util.concurrent.ConcurrentHashMap<>();

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setVersion(String name, String version) {
        versions.put(name, version);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        StringBuilder agent = new StringBuilder(userAgent != null ? userAgent : "");
        for (java.util.Map.Entry<String, String> v : versions.entrySet())
            agent.append(agent.length() > 0 ? " " : "").append(v.getKey()).append('/').append(v.getValue());
        Request request = chain.request();
        if (agent.length() > 0)
            request = request.newBuilder().header("User-Agent", agent.toString()).build();
        return chain.proceed(request);
    }
}
