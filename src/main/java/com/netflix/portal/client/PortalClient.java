/*
 * Wraps a remote portal's HTTP API in one shared client object. Each operation builds a Retrofit
 * call on a lazily created PortalAPI proxy. It then runs the call in one of two ways: blocking
 * through call, which returns the body or throws a PortalClientException subtype, or queued
 * through callAsync, which reports a PortalClientError to a PortalCallback. All requests share one
 * in-memory cookie jar that holds the login session, and many operations check it before sending
 * anything. A server config map is fetched and cached with an expiry, and its timeout values feed
 * back into how the HTTP clients are built. When those defaults change, the cached proxies are
 * dropped so that the next request rebuilds them.
 */
package com.netflix.portal.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.netflix.portal.client.impl.ClearableCookieJar;
import com.netflix.portal.client.impl.DefaultPortalCallback;
import com.netflix.portal.client.impl.InMemoryCookieJar;
import com.netflix.portal.client.impl.PortalAPI;
import com.netflix.portal.client.impl.UserAgentInterceptor;
import com.netflix.portal.model.account.AccountCreationResult;
import com.netflix.portal.model.account.Allocations;
import com.netflix.portal.model.account.ProratedAmount;
import com.netflix.portal.model.auth.CustomerInfo;
import com.netflix.portal.model.auth.ServiceCode;
import com.netflix.portal.model.movie.Billboards;
import com.netflix.portal.model.movie.Disc;
import com.netflix.portal.model.movie.FormatInfo;
import com.netflix.portal.model.movie.GenreList;
import com.netflix.portal.model.movie.Keyart;
import com.netflix.portal.model.movie.Movie;
import com.netflix.portal.model.movie.MovieCollectionList;
import com.netflix.portal.model.movie.MovieCollectionPage;
import com.netflix.portal.model.movie.MovieList;
import com.netflix.portal.model.movie.MoviePage;
import com.netflix.portal.model.movie.Season;
import com.netflix.portal.model.movie.Show;
import com.netflix.portal.model.queue.QueueUpdateResult;
import com.netflix.portal.model.queue.QueuesRentalsList;
import com.netflix.portal.model.reviews.ReviewItem;
import com.netflix.portal.model.reviews.ReviewsList;
import com.netflix.portal.model.search.SearchResults;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.internal.platform.Platform;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Shared portal client reached through getInstance. Almost every operation comes in two forms: a
 * blocking form that returns the decoded body or throws, and a form that takes a callback and
 * returns immediately.
 */
public class PortalClient {

    /**
     * All durations here are milliseconds, because every use passes TimeUnit.MILLISECONDS. Connect
     * is 2 s, read is 10 s and pooled-connection idle is 150 s.
     */
    private static final long DEFAULT_CONNECT_TIMOUT = 2000;
    private static final long DEFAULT_READ_TIMEOUT = 10000;
    private static final long DEFAULT_IDLE_TIMEOUT = 150000;
    /**
     * Passed to ConnectionPool as the maximum number of idle connections it keeps, not as a cap on
     * concurrent requests.
     */
    private static final int DEFAULT_MAX_CONNECTIONS = 5;

    /**
     * Built eagerly when the class loads. The constructor is package-private, so code outside the
     * package goes through getInstance.
     */
    private static final PortalClient instance = new PortalClient();
    /**
     * The OkHttpClient most recently built by getClient or getMasquradePortalClient. Per-method
     * clients are derived from it with newBuilder, so they share its pool, cookie jar and
     * user-agent interceptor.
     */
    private OkHttpClient client;
    /**
     * Null means the next getClient call rebuilds it from the current URL, timeouts and pool
     * settings.
     */
    private PortalAPI defaultPortalClient;
    /**
     * Per-method proxies keyed by the method name passed to getClient. They carry timeouts
     * overridden by config entries or extra network interceptors, and are emptied whenever client
     * defaults are reapplied.
     */
    private final Map<String,PortalAPI> clients = new HashMap<>();
    /**
     * Registered on every OkHttpClient built here, so cookies set by login are sent on later
     * requests. hasCookies is what the precondition checks treat as being logged in.
     */
    private final ClearableCookieJar cookieJar = new InMemoryCookieJar();
    /**
     * Read only when a proxy is built, so a new value from setPortalURL reaches requests only once
     * the cached proxies are dropped, for example by reinitializeInstance.
     */
    private String portalURL = "http://portal-test.example:7101";
    /**
     * Null means no config has been loaded yet, or it was discarded to force a fetch.
     */
    private PortalConfig config;
    /**
     * Absolute wall-clock time in epoch milliseconds after which getConfig fetches again.
     */
    private long configExpirationTime;
    /**
     * Base URL used only by the masquerade proxy. Like portalURL, it is read only when that proxy
     * is built.
     */
    private String masqueradeURL = "https://portal.example:7002";
    private PortalAPI defaultMasqueradePortalClient;
    /**
     * Passed as the page size alongside a fixed start of 1, so list requests ask for up to 5000
     * entries in a single page.
     */
    private int maxEntries = 5000;
    /**
     * These four are filled in by the initializer block below and replaced by setClientDefaults
     * when a loaded config or a caller supplies different values.
     */
    private long connectionTimeout;
    private long readTimeout;
    private long idleTimeout;
    private int maxConnections;
    /**
     * When true, building either default proxy first runs setupSSL.
     */
    private boolean useTrustStore = false;
    /**
     * Chooses which path getConfig() uses: a queued request waited on with a latch, or a blocking
     * call.
     */
    private boolean getConfigAsynch = true;
    /**
     * How long a loaded config stays fresh, 300000 ms being 5 minutes. The config key
     * config_refresh_interval overwrites it on each load.
     */
    private long configExpirationTimeout = 300000;
    /**
     * One instance is added to every client built here, so setVersion and setUserAgent configure
     * the same object all requests pass through.
     */
    private final UserAgentInterceptor userAgentInterceptor = new UserAgentInterceptor();
    /**
     * One mapper serves both the Retrofit converters and the manual parsing of 503 error bodies.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();
    {
        // The instance initializer runs after the field initializers above it, so objectMapper
        // already exists here. Unknown JSON properties are ignored, so new server fields do not
        // break decoding.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // An unrecognised enum string is read as the enum's declared default value instead of
        // failing the whole response.
        objectMapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE, true);
        connectionTimeout = DEFAULT_CONNECT_TIMOUT;
        readTimeout = DEFAULT_READ_TIMEOUT;
        idleTimeout = DEFAULT_IDLE_TIMEOUT;
        maxConnections = DEFAULT_MAX_CONNECTIONS;
    }

    /**
     * Package-private, so outside the package the only instance is the one returned by
     * getInstance.
     */
    PortalClient() {

    }

    /**
     * Always the same object, so URLs, cookies and config set through it are global to the
     * process.
     */
    public static PortalClient getInstance() {
        return instance;
    }

    /**
     * Drops both default proxies and all per-method proxies, so the next request rebuilds them
     * with the current URLs, timeouts and trust-store flag. Cookies and the cached config are left
     * untouched.
     */
    public synchronized void reinitializeInstance() {
        defaultPortalClient = null;
        defaultMasqueradePortalClient = null;
        clients.clear();
    }

    /**
     * Builds the default proxy on first use and caches it. Because it is synchronized, concurrent
     * first calls build only one.
     */
    private synchronized PortalAPI getClient() {
        if (defaultPortalClient == null) {
            if (useTrustStore) {
                // setupSSL wraps any failure in a PortalClientException, so building the client
                // stops at this point.
                setupSSL(null, null);
            }

            // A fresh pool is made on each rebuild, so new idle-timeout and size values take
            // effect after setClientDefaults drops the proxy.
            ConnectionPool connectionPool = new ConnectionPool(maxConnections, idleTimeout, TimeUnit.MILLISECONDS);
            OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                    .connectTimeout(connectionTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .cookieJar(cookieJar)
                    .addInterceptor(userAgentInterceptor);
            if (useTrustStore) {
                // everything is already setup
            }
            // Stored in the shared field so that per-method clients can later derive from it with
            // newBuilder.
            client = okHttpBuilder.connectionPool(connectionPool).build();
            // The Jackson converter uses the shared, lenient mapper for every response body.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(portalURL)
                    .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                    .client(client).build();
            defaultPortalClient = retrofit.create(PortalAPI.class);
        }
        return defaultPortalClient;
    }

    /**
     * Returns the default proxy unless a config entry named methodName.readTimeout or
     * methodName.connectTimeout exists, or interceptors are given. For example, the entry
     * getMovie.readTimeout=30000 yields a cached getMovie proxy with a 30 s read timeout while
     * other methods keep 10 s.
     */
    private synchronized PortalAPI getClient(String methodName, Interceptor...networkInterceptors) {
        boolean hasInterceptor = networkInterceptors != null && networkInterceptors.length > 0;
        // Called first so that this.client is guaranteed to exist before newBuilder is used below.
        PortalAPI client = getClient();
        // Fast path when there is no config to consult and no interceptor to add.
        if (config == null && !hasInterceptor) return client;

        // A null result means the key is absent. Only then does the default timeout from the base
        // client stay in effect.
        Long readTimeout = config == null ? null : config.getLong(methodName+".readTimeout");
        Long connectionTimeout = config == null ? null : config.getLong(methodName+".connectTimeout");
        if ((readTimeout == null) && (connectionTimeout == null) && !hasInterceptor) {
            return client;
        }

        // The local variable is reused for the cached per-method proxy, shadowing the field of the
        // same name.
        client = clients.get(methodName);
        // Passing interceptors always builds a new proxy, and that proxy replaces whatever was
        // cached for the method.
        if ((client == null) || hasInterceptor) {
            // newBuilder copies the base client's settings and shares its connection pool, cookie
            // jar and interceptors, so only the overrides below differ.
            OkHttpClient.Builder builder = this.client.newBuilder();
            if (readTimeout != null) {
                builder = builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
            }
            if (connectionTimeout != null) {
                builder = builder.connectTimeout(connectionTimeout, TimeUnit.MILLISECONDS);
            }
            if (networkInterceptors != null) {
                for (Interceptor interceptor : networkInterceptors) {
                    // Network interceptors see each actual network exchange, including redirects.
                    // Application interceptors such as the user-agent one run once per call.
                    builder = builder.addNetworkInterceptor(interceptor);
                }
            }
            OkHttpClient httpClient = builder.build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(portalURL)
                    .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                    .client(httpClient).build();

            client = retrofit.create(PortalAPI.class);
            // Cached under the method name until setClientDefaults empties the map.
            clients.put(methodName, client);
        }

        return client;
    }

    /**
     * Same construction as getClient, but with masqueradeURL as the base. It also overwrites the
     * shared client field, so later per-method proxies derive from this client.
     */
    private synchronized PortalAPI getMasquradePortalClient() {
        if (defaultMasqueradePortalClient == null) {
            if (useTrustStore) {
                setupSSL(null, null);
            }

            ConnectionPool connectionPool = new ConnectionPool(maxConnections, idleTimeout, TimeUnit.MILLISECONDS);
            OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                    .connectTimeout(connectionTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .cookieJar(cookieJar)
                    .addInterceptor(userAgentInterceptor);
            if (useTrustStore) {
                // everything is all set up
            }
            client = okHttpBuilder.connectionPool(connectionPool).build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(masqueradeURL)
                    .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                    .client(client).build();
            defaultMasqueradePortalClient = retrofit.create(PortalAPI.class);
        }
        return defaultMasqueradePortalClient;
    }

    /**
     * Loads a PKCS12 trust store from the classpath root and checks that the default trust-manager
     * algorithm yields exactly one X509 trust manager. If the resource is missing, it only logs
     * and returns.
     */
    private void setupSSL(SSLSocketFactory sslSocketFact, X509TrustManager trustManager) throws PortalClientException {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // getResourceAsStream returns null when the resource is absent, which selects the
            // logging branch below.
            final InputStream resourceAsStream = PortalClient.class.getResourceAsStream("/truststore.p12");
            if (resourceAsStream == null) {
                log("PortalClient couldn't find a truststore - using systems default truststore");
            } else {
                final char[] keyStorePassword = "changeit".toCharArray();
                keyStore.load(resourceAsStream, keyStorePassword);

                SSLContext sslContext = SSLContext.getInstance("TLS");
                String algorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
                trustManagerFactory.init(keyStore);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // Anything other than a single X509TrustManager raises IllegalStateException,
                // which the catch below wraps.
                if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
                }
                X509TrustManager x509TrustManager = (X509TrustManager) trustManagers[0];

                sslContext.init(null, trustManagers, null);
                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            }
        } catch (Exception e) {
            // Any checked or runtime failure, such as a bad store format or a wrong password, is
            // rethrown as PortalClientException with the original as cause.
            throw new PortalClientException("Could not initialize SSL subsystem: " + e.getMessage(), e);
        }
    }

    /**
     * Runs the request on the caller's thread. A 2xx response returns the decoded body, which can
     * be null, for example for Void. Other statuses throw a PortalClientException subtype chosen
     * by code. For instance, a 500 for getMovie(42) with body "oops" throws "Error calling
     * getMovie(42) - Status=500 - oops". parms only shape that text.
     */
    private <T> T call(Call<T> call, String methodName, Object...parms) {
        try {
            Response<T> resp = call.execute();
            if (!resp.isSuccessful()) {
                switch (resp.code()) {
                    case 400:
                        // The server's error text becomes the exception message. The fixed text is
                        // used only when there is no error body.
                        throw new PortalClientException.InvalidParameter(resp.errorBody() != null ? resp.errorBody().string() : "Invalid Parameter");
                    case 401:
                        // A 401 ends the local session so that later precondition checks fail
                        // fast. switchProfile is excluded so that a rejected profile password
                        // keeps the logged-in account's cookies.
                        if (methodName.equals("switchProfile") == false) cookieJar.clearCookies();
                        throw new PortalClientException.AuthError();
                    case 403:
                        throw new PortalClientException.NotAllowed();
                    case 410:
                        throw new PortalClientException.Gone();
                    case 426:
                        throw new PortalClientException.ClientOutdated();
                    case 429:
                        // A 429 also discards the session cookies before throwing, unlike in
                        // callAsync, where 429 falls through to the generic error.
                        cookieJar.clearCookies();
                        throw new PortalClientException.TooManyRequests();
                    case 503:
                        String msg = "Server Down - Try Again Later";
                        if (resp.errorBody() != null) {
                            try {
                                // Reads a JSON object such as {"reopen_time": "..."} from the
                                // body. Any parse failure keeps the default message.
                                ServerDownMsg downMsg = objectMapper.readValue(resp.errorBody().string(), ServerDownMsg.class);
                                if ((downMsg != null) && (downMsg.reopen_time != null)) msg = downMsg.reopen_time;
                            } catch (Exception ex) {
                                // ignore
                            }
                        }
                        throw new PortalClientException.ServerDownError(msg);
                    default:
                        String errMsg;
                        errMsg = resp.errorBody() != null ? " - "+resp.errorBody().string() : "";
                        throw new PortalClientException("Error calling " + getMethodSignature(methodName, parms) + " - Status=" + resp.code() + errMsg);
                }
            }
            return resp.body();
        } catch (PortalClientException pe) {
            // Rethrown as-is so that the generic Exception handler below does not wrap an
            // exception already mapped from a status code.
            throw pe;
        } catch (IOException ie) {
            // IOException covers connection and read failures from execute, and also a failed
            // errorBody().string() read above.
            log("Problem calling " + getMethodSignature(methodName, parms) + " - " + ie.getMessage(), ie);
            // The cause is not attached here, but the log call above records it with its stack
            // trace.
            throw new PortalClientException.CommunicationsError("Error calling " + getMethodSignature(methodName, parms) + " - " + ie.getMessage());
        } catch (Exception ex) {
            String errMsg = ex.getMessage();
            // Falls back to toString when there is no message, so a bare NullPointerException
            // yields "java.lang.NullPointerException" instead of "null".
            if ((errMsg == null) || errMsg.isEmpty()) errMsg = ex.toString();
            log("Problem calling " + getMethodSignature(methodName, parms) + " - " + errMsg, ex);
            throw new PortalClientException("Error calling " + getMethodSignature(methodName, parms) + " - " + errMsg, ex);
        }
    }

    /**
     * Queues the request and returns at once. Exactly one of callback.success or callback.error is
     * invoked later, on the thread Retrofit delivers callbacks on. Errors become PortalClientError
     * objects, which carry both a full message and the raw body.
     */
    private <T> void callAsync(Call<T> call, final PortalCallback<T> callback, String methodName, Object...parms) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (!response.isSuccessful()) {
                    // For a 404 on getMovie(42) with body "gone", errStr becomes "Error calling
                    // getMovie(42) - Status=404 - gone".
                    String errStr = "Error calling " + getMethodSignature(methodName, parms) + " - Status=" + response.code();
                    String errBodyStr = null;
                    // A failure to read the error body is swallowed, so the callback still gets an
                    // error object, just without body text.
                    try {
                        if (response.errorBody() != null) {
                            errBodyStr = response.errorBody().string();
                        }
                    } catch (Exception ex) {
                        // continue
                    }
                    errStr += (errBodyStr != null) ? " - " + errBodyStr : "";

                    PortalClientError portalClientError;
                    switch (response.code()) {
                        case 400:
                            portalClientError = new PortalClientError.InvalidParameter(errStr, errBodyStr);
                            break;
                        case 401:
                            portalClientError = new PortalClientError.AuthError(errStr, errBodyStr);
                            // Same rule as the blocking path: a 401 clears cookies except for
                            // switchProfile.
                            if (methodName.equals("switchProfile") == false) cookieJar.clearCookies();
                            break;
                        case 403:
                            portalClientError = new PortalClientError.NotAllowed(errStr, errBodyStr);
                            break;
                        case 410:
                            portalClientError = new PortalClientError.Gone(errStr, errBodyStr);
                            break;
                        case 426:
                            portalClientError = new PortalClientError.ClientOutdated(errStr, errBodyStr);
                            break;
                        case 503:
                            PortalClientError.ServerDown down = new PortalClientError.ServerDown(errStr, errBodyStr);
                            portalClientError = down;
                            // The reopen time is set only when the body parses into ServerDownMsg
                            // with a non-null reopen_time. Otherwise the ServerDown error is
                            // delivered without it.
                            if (errBodyStr != null) {
                                try {
                                    ServerDownMsg msg = objectMapper.readValue(errBodyStr, ServerDownMsg.class);
                                    if ((msg != null) && (msg.reopen_time != null)) {
                                        down.setReopenTime(msg.reopen_time);
                                    }
                                } catch (Exception jsonEx) {
                                    // continue
                                }
                            }
                            break;
                        default:
                            // Every other non-2xx status, 429 included, arrives as a generic
                            // ClientError.
                            portalClientError = new PortalClientError.ClientError(errStr,errBodyStr);
                            break;
                    }
                    callback.error(portalClientError);
                    // The return keeps the success call below from also running for a failed
                    // response.
                    return;
                }
                // The body may be null for an empty 2xx response, and the callback receives that
                // as-is.
                callback.success(response.body());
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Retrofit calls onFailure for transport errors and for failures while converting
                // the body. A throwable with no message produces the text "null" here.
                String errStr = "Error calling " + getMethodSignature(methodName, parms) + " - " + t.getMessage();
                PortalClientError portalClientError = new PortalClientError.CommError(errStr);
                callback.error(portalClientError);
            }
        });
    }


    /**
     * Builds a readable call description for logs and error messages. For example,
     * ("switchProfile", ["p1", "Kids"]) gives "switchProfile(p1,Kids)", and an empty or null parms
     * gives "switchProfile()".
     */
    private String getMethodSignature(String methodName, Object[] parms) {
        StringBuilder b = new StringBuilder(methodName + "(");
        if (parms != null && parms.length > 0) {
            b.append(joiner(Arrays.asList(parms)));
        }
        b.append(")");
        return b.toString();
    }

    /**
     * Comma-joins each element's toString, so [3, 7, 9] becomes "3,7,9". A null or empty list
     * gives "". A null element throws NullPointerException.
     */
    private String joiner(List s) {
        if ((s == null) || (s.size() == 0)) return "";

        StringBuilder b = new StringBuilder(s.get(0).toString());
        if (s.size() > 1) {
            for (int i = 1; i < s.size(); i++) {
                b.append(",").append(s.get(i).toString());
            }
        }
        return b.toString();
    }

    /**
     * Both overloads log at INFO through OkHttp's platform logger, so output goes wherever OkHttp
     * sends its own logs.
     */
    static void log(String msg) {
        Platform.get().log(msg, Platform.INFO, null);
    }

    static void log(String msg, Throwable ex) {
        Platform.get().log(msg,Platform.INFO, ex);
    }

    /*** Cookie Management API ***/
    public void setCookieStore(CookieStore cookieStore) {
        // Only the backing store of the shared jar changes. The jar object stays registered on
        // every built client.
        cookieJar.setCookieStore(cookieStore);
    }

    public java.util.List<Cookie> getCookies() {
        // Cookies are selected as they would be for a request to this one fixed https URL, so only
        // cookies matching that host and path are returned.
        final HttpUrl httpUrl = HttpUrl.parse("https://www.netflix.com");
        // HttpUrl.parse returns null only for a malformed URL, which cannot happen with this
        // constant.
        if (httpUrl == null) throw new PortalClientException.InvalidParameter("The url couldn't be parsed");
        // The jar decides which stored cookies apply to the URL. A null result is treated the same
        // as no cookies.
        java.util.List<okhttp3.Cookie> rawCookies = cookieJar.loadForRequest(httpUrl);
        java.util.List<Cookie> cookies = new ArrayList<>();
        if (rawCookies != null) {
            for (okhttp3.Cookie c : rawCookies) {
                // Copied into the package's own Cookie type, including expiry in epoch
                // milliseconds, so callers do not depend on OkHttp's cookie class.
                Cookie cookie = new
                        Cookie(c.name(), c.value(), c.expiresAt(), c.domain(), c.path(), c.secure(), c.httpOnly());
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    public void setCookies(final java.util.List<String> cookies) {
        // Clearing first makes this a replacement of the whole session, not a merge with existing
        // cookies.
        cookieJar.clearCookies();
        cookieJar.loadCookies(cookies);
    }

    /*** Client Config ***/

    public String getPortalURL() {
        return portalURL;
    }

    public void setPortalURL(String url) {
        // The cached proxies are not reset here. See reinitializeInstance.
        portalURL = url;
    }

    public String getMasqueradePortalURL() {
        return masqueradeURL;
    }

    public void setMasqueradePortalURL(String url) {
        masqueradeURL = url;
    }

    public void setVersion(String name, String version) {
        // Both setters only configure the shared interceptor. The header it builds is applied by
        // that interceptor when requests run.
        userAgentInterceptor.setVersion(name, version);
    }

    public void setUserAgent(String userAgent) {
        userAgentInterceptor.setUserAgent(userAgent);
    }

    public PortalConfig getConfigNonReloading() {
        // Never makes a request. It returns the cached config even when expired, or an empty one
        // when none has been loaded, so it is usable from code that must not block.
        return config != null ? config : new PortalConfig(new HashMap<>());
    }

    private void updateConfigExpirationTime() {
        // Overwrites the refresh interval from the config when present, using the key's value in
        // milliseconds, then sets the deadline. With the default 300000, a config loaded at time t
        // expires at t + 300000. Requires config to be non-null.
        configExpirationTimeout = config.getLong("config_refresh_interval", configExpirationTimeout);
        configExpirationTime = System.currentTimeMillis() + configExpirationTimeout;
    }

    public long getConfigTimeout() {
        return configExpirationTimeout;
    }

    /**
     * Also discards the cached config so that the next getConfig fetches. A
     * config_refresh_interval in the newly loaded config overrides this value again.
     */
    public void setConfigTimeout(long timeout) {
        configExpirationTimeout = timeout;
        config = null;
    }

    public PortalConfig getConfig(boolean reload) {
        // Drops the cached config whatever the flag says, so every call fetches fresh.
        config = null;
        return getConfig();
    }

    /**
     * Returns the cached config while it is fresh. Otherwise it fetches, then applies the config's
     * timeout defaults to the clients and restarts the expiry clock. On the queued path, a failed
     * or timed-out fetch returns an empty PortalConfig without caching it. An expired config still
     * held in the field, however, is kept and its expiry pushed forward.
     */
    public PortalConfig getConfig() {
        long now = System.currentTimeMillis();


        if ((config != null) && (now < configExpirationTime)) {
            return config;
        }
        if (getConfigAsynch) {
            // The latch lets this blocking method wait on a queued request. It is counted down on
            // both success and error, so the wait never lasts longer than the timeout below.
            final CountDownLatch latch = new CountDownLatch(1);
            callAsync(getClient("getConfig").getConfig(), new PortalCallback<Map<String, String>>() {
                @Override
                public void success(Map<String, String> result) {
                    try {
                        config = new PortalConfig(result);
                        // Applied inside try so that the latch is released even if applying the
                        // defaults throws.
                        setClientDefaults(config);
                    } finally {
                        latch.countDown();
                    }
                }

                @Override
                public void error(PortalClientError error) {
                    latch.countDown();
                }
            }, "getConfig");
            try {
                // A timeout returns false, which is ignored. A response arriving after 5 s still
                // sets config later, from the callback thread.
                latch.await(5000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ie) {
                // Restores the interrupt flag that await cleared, so code further up can still see
                // the interruption.
                Thread.currentThread().interrupt();
                // fall through and check whether a config arrived
            }
            if (config == null) {
                log("Couldnt' get config");
                return new PortalConfig();
            }
        } else {
            // The blocking path lets a PortalClientException from call propagate to the caller.
            config = new PortalConfig(call(getClient("getConfig").getConfig(), "getConfig"));
            setClientDefaults(config);
        }
        // Reached on either path only when the config field is non-null.
        updateConfigExpirationTime();
        return config;
    }

    /**
     * Callback form: a fresh cached config is delivered synchronously on the caller's thread.
     * Otherwise the config is fetched, cached and timed like the blocking form. On error, the
     * cached config is left unchanged and the error is passed on.
     */
    public void getConfig(final PortalCallback<PortalConfig> success) {
        long now = System.currentTimeMillis();


        if ((config != null) && (now < configExpirationTime)) {
            success.success(config);
        }
        else {
        callAsync(getClient("getConfig").getConfig(), new PortalCallback<Map<String, String>>() {
            @Override
            public void success(Map<String, String> result) {
                config = new PortalConfig(result);
                setClientDefaults(config);
                updateConfigExpirationTime();
                success.success(config);
            }

            @Override
            public void error(PortalClientError error) {
                success.error(error);
            }
        }, "getConfig");
        }
    }

    /**
     * Reads readTimeout, connectTimeout, idleTimeout and maxConnections from the config. Absent
     * keys fall back to the built-in defaults, not to the current values. For example, a config
     * with readTimeout=20000 against the current 10000 drops the default proxy, so the next
     * request gets a 20 s read timeout.
     */
    private synchronized void setClientDefaults(PortalConfig config) {
        long tReadTimeout = config.getLong("readTimeout", DEFAULT_READ_TIMEOUT);
        long tConnectionTimeout = config.getLong("connectTimeout", DEFAULT_CONNECT_TIMOUT);
        long tIdleTimeout = config.getLong("idleTimeout", DEFAULT_IDLE_TIMEOUT);
        int tMaxConnections = config.getInteger("maxConnections", DEFAULT_MAX_CONNECTIONS);
        boolean timeoutChanges = ((tConnectionTimeout != connectionTimeout) || (tReadTimeout != readTimeout) || (tIdleTimeout != idleTimeout)|| (tMaxConnections != maxConnections));
        if (timeoutChanges) {
            connectionTimeout = tConnectionTimeout;
            readTimeout = tReadTimeout;
            idleTimeout = tIdleTimeout;
            maxConnections = tMaxConnections;
            // Only the default proxy is dropped. The masquerade proxy keeps the settings it was
            // built with.
            defaultPortalClient = null;
        }
        // Cleared even when nothing changed, because per-method timeout keys in the new config may
        // differ from those baked into cached proxies.
        clients.clear();  // clear out and apply new timeouts to all clients
    }

    /**
     * Caller-supplied connect and read timeouts in milliseconds. A later config load resets them
     * to the config values or to the built-in defaults.
     */
    public synchronized void setClientDefaults(long connectTimeout, long readTimeout) {
        boolean timeoutChanges = ((connectTimeout != connectionTimeout) || (readTimeout != this.readTimeout));
        if (timeoutChanges) {
            connectionTimeout = connectTimeout;
            this.readTimeout = readTimeout;
            defaultPortalClient = null;
        }
        clients.clear();  // clear out and apply new timeouts to all clients
    }

    /*** Portal API Access ***/
    public Map<String,Boolean> isAppSupported() {
        // No cookie check, so this works before login.
        return call(getClient("areMobileAppsSupported").areMobileAppsSupported(), "areMobileAppsSupported");
    }

    public void isAppSupported(PortalCallback<Map<String,Boolean>> success) {
        callAsync(getClient("areMobileAppsSupported").areMobileAppsSupported(), success, "areMobileAppsSupported");
    }

    /*** Authentication API ***/

    CustomerInfo login(String userName, String password, Interceptor...interceptors) {
        // Clearing first ensures the server sees no earlier session and that only the new
        // session's cookies remain afterward.
        cookieJar.clearCookies();
        // Any interceptors given force a freshly built login proxy with them added as network
        // interceptors.
        return call(getClient("login",interceptors).login(userName, password), "login");
    }

    void login(String userName, String password,final PortalCallback<CustomerInfo> success, Interceptor...interceptors) {
        cookieJar.clearCookies();
        // Only success is overridden here, and it forwards the CustomerInfo unchanged.
        callAsync(getClient("login",interceptors).login(userName, password), new DefaultPortalCallback<CustomerInfo>(success) {
            @Override
            public void success(CustomerInfo result) {
                success.success(result);
            }
        }, "login");
    }

    void logout() {
        // Without cookies there is no session, so no request is sent.
        if (!cookieJar.hasCookies()) return;
        try {
            // Server errors are ignored because the local cookies are cleared afterwards either
            // way.
            call(getClient("logout").logout(), "logout");
        } catch (Exception ex) {
            // ignore
        }
        cookieJar.clearCookies();
    }

    /**
     * Callback form: success is reported in every case, with null, because the local session ends
     * whether or not the server call succeeds.
     */
    void logout(final PortalCallback<Void> success) {
        if (!cookieJar.hasCookies()) {
            success.success(null); // No cookies so no point in logging out
            return;
        }

        callAsync(getClient("logout").logout(), new PortalCallback<Void>() {
            @Override
            public void success(Void result) {
                cookieJar.clearCookies();
                success.success(result);
            }

            @Override
            public void error(PortalClientError error) {
                // A failed logout still ends the local session
                cookieJar.clearCookies();
                success.success(null);
            }
        }, "logout");
    }

    /*** Account Info API ***/
    CustomerInfo getCustomerInfo() {
        // Unlike preConditionCheck, this throws a plain PortalClientException rather than
        // LoginNeeded.
        if (!cookieJar.hasCookies()) {
            throw new PortalClientException("Cannot call CustomerInfo without cookies");
        }
        return call(getClient("getCustomerInfo").getCustomerInfo(), "getCustomerInfo");
    }

    void getCustomerInfo(final PortalCallback<CustomerInfo> success) {
        // The callback precondition reports NeedAuth to the caller and stops before any request is
        // built.
        if (!preConditionCheck(success)) return;

        callAsync(getClient("getCustomerInfo").getCustomerInfo(), new DefaultPortalCallback<CustomerInfo>(success) {
            @Override
            public void success(CustomerInfo result) {
                success.success(result);
            }
        }, "getCustomerInfo");
    }

    ServiceCode getServiceCode() {
        if (!cookieJar.hasCookies()) {
            throw new PortalClientException("Cannot call getServiceCode without cookies");
        }
        return call(getClient("getServiceCode").getServiceCode(), "getServiceCode");
    }

    void getServiceCode(final PortalCallback<ServiceCode> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("getServiceCode").getServiceCode(), new DefaultPortalCallback<ServiceCode>(success) {
            @Override
            public void success(ServiceCode result) {
                success.success(result);
            }
        }, "getServiceCode");
    }

    CustomerInfo switchProfile(String profileId, String name, String password) {
        preConditionCheck();
        // Uses the default proxy, so per-method timeout keys do not apply. The password is omitted
        // from the error signature.
        return call(getClient().switchProfile(profileId, name, password), "switchProfile", profileId, name);
    }

    void switchProfile(String profileId, String name, String password, final PortalCallback<CustomerInfo> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient().switchProfile(profileId, name, password), new DefaultPortalCallback<CustomerInfo>(success) {
            @Override
            public void success(CustomerInfo result) {
                success.success(result);
            }
        }, "switchProfile", profileId, name);
    }


    CustomerInfo masquerade(String user, String adminPassword, String customerPassword) {
        // Goes through the separate masquerade proxy and base URL. There is no cookie check, and
        // neither password appears in the signature.
        return call(getMasquradePortalClient().masquerade(user, adminPassword, customerPassword),
                "masquerade", user);
    }

    void masquerade(String user, String adminPassword, String customerPassword, final PortalCallback<CustomerInfo> success) {
        callAsync(
                getMasquradePortalClient().masquerade(user, adminPassword, customerPassword),
                success, "masquerade", user);
    }

    /**
     * Same as the String overload, but identifies the customer by numeric id.
     */
    CustomerInfo masquerade(Long userId, String adminPassword, String customerPassword) {
        return call(getMasquradePortalClient().masquerade(userId, adminPassword, customerPassword),
                "masquerade", userId);
    }

    void masquerade(Long userId, String adminPassword, String customerPassword, final PortalCallback<CustomerInfo> success) {
        callAsync(
                getMasquradePortalClient().masquerade(userId, adminPassword, customerPassword),
                success, "masquerade", userId);
    }


    void authenticateLdapuser(String adminUsername, String adminPassword) {
        // the password is left out of the signature used in error messages and logs
        call(getClient().authenticateLdapuser(adminUsername, adminPassword), "authenticateLdapuser", adminUsername);
    }

    void authenticateLdapuser(String adminUsername, String adminPassword, final PortalCallback<Void> success) {
        // Callback form of the same request, with the same signature text used in errors.
        callAsync(getClient().authenticateLdapuser(adminUsername, adminPassword), success,
                "authenticateLdapuser", adminUsername);
    }

    void registerDeviceToken(String token, String deviceType) {
        preConditionCheck();
        // Both the token and the device type appear in the error signature.
        call(getClient("registerDeviceToken").registerDeviceToken(token, deviceType), "registerDeviceToken", token, deviceType);
    }

    void registerDeviceToken(String token, String deviceType, final PortalCallback<Void> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("registerDeviceToken").registerDeviceToken(token, deviceType),
                success, "registerDeviceToken", token, deviceType);
    }

    void report(Map<String, String> info) {
        preConditionCheck();
        // The map is handed to the proxy method as-is. Its contents never appear in error text.
        call(getClient("report").report(info), "report");
    }

    void report(Map<String, String> info, final PortalCallback<Void> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("report").report(info), success, "report");
    }

    /*** Movie API ***/
    Movie getMovie(int videoId, boolean isRequired) {
        // Shows are post-processed so that each season and disc can reach its parent objects.
        preConditionCheck();
        Movie m = call(getClient("getMovie").getMovie(videoId,isRequired), "getMovie", videoId);
        if (m instanceof Show) {
            fillInShow((Show) m);
        }
        return m;
    }


    void getMovie(int videoId, boolean isRequired, final PortalCallback<Movie> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("getMovie").getMovie(videoId,isRequired),
                new DefaultPortalCallback<Movie>(success) {
                    @Override
                    public void success(Movie result) {
                        // Linking happens on the callback thread, before the caller's callback
                        // sees the result.
                        if (result instanceof Show) {
                            fillInShow((Show) result);
                        }
                        success.success(result);
                    }
                },
                "getMovie", videoId);
    }

    GenreList getPrimaryGenres() {
        // No cookie check, so genre lists are available before login.
        return call(getClient("getPrimaryGenres").getPrimaryGenres(), "getPrimaryGenres");
    }

    void getPrimaryGenres(final PortalCallback<GenreList> success) {
        callAsync(getClient("getPrimaryGenres").getPrimaryGenres(), success, "getPrimaryGenres");
    }

    MovieList getGenre(int genreId, String sort, boolean ascending,
                       boolean forceCaptions, List<String> skip, String bbAd) {
        preConditionCheck();
        // Always requests page 1 with maxEntries items, so one call returns the full list the
        // server will give, up to 5000.
        return call(getClient("getGenre").getGenre(genreId,sort,ascending,1,maxEntries, forceCaptions, skip, bbAd), "getGenre", genreId);
    }


    void getGenre(int genreId, String sort, boolean ascending,
                  boolean forceCaptions, List<String> skip, String bbAd, final PortalCallback<MovieList> success) {
        if (!preConditionCheck(success)) return;
        // Same fixed page 1 and maxEntries as the blocking form.
        callAsync(getClient("getGenre").getGenre(genreId,sort,ascending,1,maxEntries, forceCaptions, skip, bbAd), success, "getGenre", genreId);
    }

    MovieList getAltGenre(int genreId, String sort, boolean ascending,
                          boolean forceCaptions, List<String> skip, String bbAd) {
        preConditionCheck();
        // Same paging as getGenre, but issued through the getAltGenre proxy method, with
        // per-method keys under getAltGenre.
        return call(getClient("getAltGenre").getAltGenre(genreId,sort,ascending,1,maxEntries, forceCaptions, skip, bbAd), "getAltGenre", genreId);
    }

    void getAltGenre(int genreId, String sort, boolean ascending,
                     boolean forceCaptions, List<String> skip, String bbAd, final PortalCallback<MovieList> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("getAltGenre").getAltGenre(genreId,sort,ascending,1,maxEntries, forceCaptions, skip, bbAd), success, "getAltGenre", genreId);
    }

    MovieList getClosedCaptionTitles(int genreId, String sort, boolean ascending,
                                     boolean forceCaptions, boolean forceAd, List<String> skip, String bbAd) {
        preConditionCheck();
        // forceAd is an extra flag compared with getGenre. Paging is the same fixed page 1 and
        // maxEntries.
        return call(getClient("getClosedCaptionTitles").getClosedCaptionTitles(genreId,sort,ascending,1,maxEntries, forceCaptions, forceAd, skip, bbAd),
                "getClosedCaptionTitles", genreId);
    }


    void getClosedCaptionTitles(int genreId, String sort, boolean ascending,
                                boolean forceCaptions, boolean forceAd, List<String> skip, String bbAd, final PortalCallback<MovieList> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("getClosedCaptionTitles").getClosedCaptionTitles(genreId,sort,ascending,1,maxEntries, forceCaptions, forceAd, skip,bbAd),
                success, "getClosedCaptionTitles", genreId);
    }

    MovieList getAudioDescriptionTitles(int genreId, String sort, boolean ascending,
                                        boolean forceCaptions, boolean forceAd, List<String> skip, String bbAd) {
        preConditionCheck();
        // Same parameters and paging as getClosedCaptionTitles, sent through the audio-description
        // proxy method.
        return call(getClient("getAudioDescriptionTitles").
                        getAudioDescriptionTitles(genreId, sort, ascending, 1, maxEntries, forceCaptions, forceAd, skip, bbAd),
                "getAudioDescriptionTitles", genreId);
    }


    void getAudioDescriptionTitles(int genreId, String sort, boolean ascending,
                                   boolean forceCaptions, boolean forceAd, List<String> skip, String bbAd, final PortalCallback<MovieList> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("getAudioDescriptionTitles").
                        getAudioDescriptionTitles(genreId, sort, ascending, 1, maxEntries, forceCaptions, forceAd, skip, bbAd),
                success, "getAudioDescriptionTitles", genreId);
    }

    MoviePage getMemberHome() {
        preConditionCheck();
        // Requires cookies. The response decodes into MoviePage.
        return call(getClient("getMemberHome").getMemberHome(), "getMemberHome");
    }

    void getMemberHome(final PortalCallback<MoviePage> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("getMemberHome").getMemberHome(), success, "getMemberHome");
    }

    MovieList getTopPicks(String bbAd, boolean forceCaptions, int index, int moviesPerRow) {
        preConditionCheck();
        // The proxy takes moviesPerRow first, unlike this method's parameter order, so the
        // arguments are reordered here.
        return call(getClient("getTopPicks").getTopPicks(moviesPerRow, bbAd,forceCaptions, index), "getTopPicks");
    }

    void getTopPicks(String bbAd, boolean forceCaptions, int index, int moviesPerRow, final PortalCallback<MovieList> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("getTopPicks").getTopPicks(moviesPerRow, bbAd,forceCaptions,index), success, "getTopPicks");
    }

    Billboards getBillboards() {
        preConditionCheck();
        // The blocking form may itself fetch the config, and wait up to 5 s, to learn the art
        // version. It defaults to 1 when the key is absent.
        int billboardArtVersion = getConfig().getInteger("billboard_art_version",1);
        Billboards b = call(getClient("getBillboards").getBillboards(billboardArtVersion), "getBillboards");
        // Every Show among the billboard movies gets its back-references filled in before
        // returning.
        for (Movie m : b.getMovies()) {
            if (m instanceof Show) {
                fillInShow((Show) m);
            }
        }
        return b;
    }

    void getBillboards(final PortalCallback<Billboards> success) {
        if (!preConditionCheck(success)) return;
        // The callback form reads only the cached config so that it never blocks the caller. It
        // uses version 1 until a config has been loaded.
        int billboardArtVersion = getConfigNonReloading().getInteger("billboard_art_version",1);
        callAsync(getClient("getBillboards").getBillboards(billboardArtVersion), new DefaultPortalCallback<Billboards>(success) {
            @Override
            public void success(Billboards result) {
                for (Movie m : result.getMovies()) {
                    if (m instanceof Show) {
                        fillInShow((Show) m);
                    }
                }
                success.success(result);
            }
        }, "getBillboards");
    }

    List<Keyart> getWelcomeKeyart() {
        // Per-method timeouts for this call are read from the getKeyart.* config keys.
        return call(getClient("getKeyart").getWelcomeKeyart(),"getKeyart");
    }

    void getWelcomeKeyart(final PortalCallback<List<Keyart>> success) {
        callAsync(getClient("getKeyart").getWelcomeKeyart(),new DefaultPortalCallback<List<Keyart>>(success) {
            @Override
            public void success(List<Keyart> result) {
                success.success(result);
            }
        },"getKeyart");
    }

    Billboards getNonmemberBillboards() {
        // No cookie check, so non-members can load these billboards. Shows are linked as in
        // getBillboards.
        Billboards b = call(getClient("getNonmemberBillboards").getNonmemberBillboards(),"getNonmemberBillboards");
        for (Movie m : b.getMovies()) {
            if (m instanceof Show) {
                fillInShow((Show) m);
            }
        }
        return b;
    }

    void getNonmemberBillboards(final PortalCallback<Billboards> success) {
        callAsync(getClient("getNonmemberBillboards").getNonmemberBillboards(),
                new DefaultPortalCallback<Billboards>(success) {
                    @Override
                    public void success(Billboards result) {
                        for (Movie m : result.getMovies()) {
                            if (m instanceof Show) {
                                fillInShow((Show) m);
                            }
                        }
                        success.success(result);
                    }
                }, "getNonmemberBillboards");
    }

    MovieList getTop100() {
        // No cookie check. Per-method keys use getTop100.
        return call(getClient("getTop100").getTop100(),"getTop100");
    }

    void getTop100(final PortalCallback<MovieList> success) {
        callAsync(getClient("getTop100").getTop100(),success,"getTop100");
    }

    MovieList getNewReleases(String bbAd, boolean forceCaptions, int index, int moviesPerRow) {
        preConditionCheck();
        // Unlike getTopPicks, the proxy takes the arguments in this method's order.
        return call(getClient("getNewReleases").getNewReleases(bbAd,forceCaptions, index, moviesPerRow), "getNewReleases");
    }


    void getNewReleases(String bbAd, boolean forceCaptions, int index, int moviesPerRow, final PortalCallback<MovieList> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("getNewReleases").getNewReleases(bbAd,forceCaptions,index, moviesPerRow),success, "getNewReleases");
    }

    MoviePage getNewReleasesPage(String bbAd, boolean forceCaptions, int index, int moviesPerRow) {
        preConditionCheck();
        // Same inputs as getNewReleases, but decoded as a MoviePage.
        return call(getClient("getNewReleasesPage").getNewReleasesPage(bbAd,forceCaptions, index, moviesPerRow), "getNewReleasesPage");
    }


    void getNewReleasesPage(String bbAd, boolean forceCaptions, int index, int moviesPerRow, final PortalCallback<MoviePage> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("getNewReleasesPage").getNewReleasesPage(bbAd,forceCaptions,index, moviesPerRow), success, "getNewReleasesPage");
    }

    void getPopularMovies(String bbAd, boolean forceCaptions, int index, int moviesPerRow, final PortalCallback<MovieList> success) {
        if (!preConditionCheck(success)) return;
        // Per-method timeouts for this call are read from the getPopularMovies.* keys.
        callAsync(getClient("getPopularMovies").getPopularMovies(bbAd,forceCaptions,index, moviesPerRow), success, "getNewReleases");
    }


    MoviePage getComingSoon(int moviesPerRow) {
        preConditionCheck();
        // This overload always asks for captions, with forceCaptions set to true.
        return call(getClient("getComingSoon").getComingSoon(moviesPerRow,true), "getComingSoon");
    }

    MoviePage getComingSoon(int moviesPerRow, boolean forceCaptions) {
        preConditionCheck();
        return call(getClient("getComingSoon").getComingSoon(moviesPerRow, forceCaptions), "getComingSoon");
    }

    void getComingSoon(int moviesPerRow, final PortalCallback<MoviePage> success) {
        if (!preConditionCheck(success)) return;
        // Callback overload that also fixes forceCaptions to true. The next overload takes the
        // flag explicitly.
        callAsync(getClient("getComingSoon").getComingSoon(moviesPerRow,true),success, "getComingSoon");
    }


    void getComingSoon(int moviesPerRow, final PortalCallback<MoviePage> success, boolean forceCaptions) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("getComingSoon").getComingSoon(moviesPerRow,forceCaptions),success, "getComingSoon");
    }

    MovieList getNewReleasePreviewMovies() {
        preConditionCheck();
        // maxEntries is both the request size and the only parameter shown in error text.
        return call(getClient("getNewReleasePreviewMovies").getNewReleasePreviewMovies(maxEntries), "getNewReleasePreviewMovies", maxEntries);
    }


    void getNewReleasePreviewMovies(final PortalCallback<MovieList> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("getNewReleasePreviewMovies").getNewReleasePreviewMovies(maxEntries),success, "getNewReleasePreviewMovies", maxEntries);
    }

    void setRating(int videoId, float rating) {
        preConditionCheck();
        // Neither videoId nor rating appears in error text, which shows only "setRating()".
        call(getClient("setRating").setRating(videoId, rating), "setRating");
    }

    void setRating(int videoId, float rating, final PortalCallback<Void> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("setRating").setRating(videoId, rating), success, "setRating");
    }

    MovieList getRoles(int videoId, String roles) {
        // The blocking form sends without a cookie check. The callback form below applies one.
        return call(getClient("getRoles").getRoles(videoId,roles),"getRoles");
    }

    void getRoles(int videoId, String roles, final PortalCallback<MovieList> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("getRoles").getRoles(videoId,roles), success,"getRoles");
    }

    MovieCollectionList getCollectionList() {
        // Per-method keys for both collection calls use getCollectionList and getMovieCollection
        // rather than the Java method names.
        return call(getClient("getCollectionList").getMovieCollectionList(),"getCollectionList");
    }

    void getCollectionList(final PortalCallback<MovieCollectionList> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("getCollectionList").getMovieCollectionList(),success,"getCollectionList");
    }

    MovieCollectionPage getCollection(String keyId) {
        return call(getClient("getMovieCollection").getMovieCollection(keyId),"getMovieCollection");
    }

    void getCollection(String keyId, final PortalCallback<MovieCollectionPage> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("getMovieCollection").getMovieCollection(keyId),success,"getMovieCollection");
    }

    QueuesRentalsList getAggregatedQueuesRentals() {
        preConditionCheck();
        // The extra values only decorate the error signature. The proxy call itself takes no
        // arguments.
        return call(getClient("getAggregatedRentals").getAggregatedRentalHistory(), "getAggregatedRentals", "include_shipping_history", true);
    }

    void getAggregatedQueuesRentals(final PortalCallback<QueuesRentalsList> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("getAggregatedRentals").getAggregatedRentalHistory(),success, "getAggregatedRentals", " include_shipping_history",true);
    }


    QueueUpdateResult addToQueue(int videoId, Integer queuePosition) {
        // Passes a one-element array holding null as the media preferences, rather than an empty
        // varargs array. queuePosition may be null.
        return addToQueue(videoId,queuePosition,new String[] { null });
    }

    QueueUpdateResult addToQueue(int videoId, Integer queuePosition, String...mediaPrefs) {
        preConditionCheck();
        // The blocking form always sends bluray as false. Only the callback form lets the caller
        // choose.
        return call(getClient("addToQueue").addToQueue(videoId,false,queuePosition,mediaPrefs),"addToQueue",videoId);
    }

    void addToQueue(int videoId, boolean bluray, Integer queuePosition, final PortalCallback<QueueUpdateResult> success) {
        // Delegates with the same one-element null media-preference array as the blocking
        // overload.
        addToQueue(videoId,bluray,queuePosition,success,new String[] { null });
    }
    void addToQueue(int videoId, boolean bluray, Integer queuePosition, final PortalCallback<QueueUpdateResult> success, String...mediaPrefs) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("addToQueue").addToQueue(videoId,bluray,queuePosition,mediaPrefs),success, "addToQueue",videoId);
    }

    QueueUpdateResult addAllToQueue(List<Integer> videoIds, Integer queuePosition) {
        return addAllToQueue(videoIds,queuePosition,new String[] { null });
    }

    QueueUpdateResult addAllToQueue(List<Integer> videoIds, Integer queuePosition, String...mediaPrefs) {
        preConditionCheck();
        // Ids go to the server as one comma-separated string, so [101, 202] is sent as "101,202".
        String vids = joiner(videoIds);
        return call(getClient("addAllToQueue").addAllToQueue(vids, queuePosition, mediaPrefs), "addAllToQueue", vids);
    }

    void addAllToQueue(List<Integer> videoIds, Integer queuePosition, final PortalCallback<QueueUpdateResult> success) {
        addAllToQueue(videoIds,queuePosition,success,new String[] { null });
    }

    void addAllToQueue(List<Integer> videoIds, Integer queuePosition, final PortalCallback<QueueUpdateResult> success, String...mediaPrefs) {
        if (!preConditionCheck(success)) return;
        String vids = joiner(videoIds);
        callAsync(getClient("addAllToQueue").addAllToQueue(vids, queuePosition, mediaPrefs), success, "addAllToQueue",vids);
    }

    QueueUpdateResult moveQueueItem(int videoId, int queuePosition) {
        preConditionCheck();
        return call(getClient("moveQueueItem").moveQueueItem(videoId,queuePosition),"moveQueueItem",videoId);
    }

    void moveQueueItem(int videoId, int queuePosition, final PortalCallback<QueueUpdateResult> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("moveQueueItem").moveQueueItem(videoId,queuePosition), success, "moveQueueItem",videoId);
    }

    QueueUpdateResult moveQueueItems(List<Integer> videoIds, int queuePosition) {
        preConditionCheck();
        // makeStringList gives the same comma format as joiner, but a null list throws
        // NullPointerException instead of yielding "".
        return call(getClient("moveQueueItems").moveQueueItems(makeStringList(videoIds),queuePosition),"moveQueueItems",videoIds);
    }

    void moveQueueItems(List<Integer> videoIds, int queuePosition, final PortalCallback<QueueUpdateResult> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("moveQueueItems").moveQueueItems(makeStringList(videoIds), queuePosition), success, "moveQueueItems",videoIds);
    }

    QueueUpdateResult removeFromQueue(int videoId) {
        preConditionCheck();
        // The result reports the queue change. A non-2xx response becomes an exception through
        // call.
        return call(getClient("removeFromQueue").removeFromQueue(videoId),"removeFromQueue",videoId);
    }

    void removeFromQueue(int videoId, final PortalCallback<QueueUpdateResult> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("removeFromQueue").removeFromQueue(videoId), success, "removeFromQueue",videoId);
    }

    QueueUpdateResult removeAllFromQueue(List<Integer> videoIds) {
        preConditionCheck();
        String vids = joiner(videoIds);
        // The joined ids are sent, but the error signature here shows only "removeAllFromQueue()".
        return call(getClient("removeAllFromQueue").removeAllFromQueue(vids), "removeAllFromQueue");
    }

    void removeAllFromQueue(List<Integer> videoIds, final PortalCallback<QueueUpdateResult> success) {
        if (!preConditionCheck(success)) return;
        String vids = joiner(videoIds);
        callAsync(getClient("removeAllFromQueue").removeAllFromQueue(vids), success,"removeAllFromQueue", vids);
    }

    QueueUpdateResult changeQueueItemFormat(int videoId, FormatInfo.Format format) {
        preConditionCheck();
        // The format enum value is passed to the proxy unchanged. Only videoId goes into error
        // text.
        return call(getClient("changeQueueItemFormat").changeQueueItemFormat(videoId,format),"changeQueueItemFormat",videoId);

    }

    void changeQueueItemFormat(int videoId, FormatInfo.Format format, final PortalCallback<QueueUpdateResult> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("changeQueueItemFormat").changeQueueItemFormat(videoId,format),success,"changeQueueItemFormat",videoId);
    }

    QueueUpdateResult updateSeriesMedia(int videoId, FormatInfo.Format selectedFormat, int index) {
        preConditionCheck();
        // index is passed through to the proxy. The code does not check its range.
        return call(getClient("updateSeriesMedia").updateSeriesMedia(videoId,selectedFormat,index), "updateSeriesMedia",videoId);
    }

    void updateSeriesMedia(int videoId, FormatInfo.Format selectedFormat, int index, final PortalCallback<QueueUpdateResult> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("updateSeriesMedia").updateSeriesMedia(videoId, selectedFormat, index), success, "updateSeriesMedia", videoId);
    }

    SearchResults searchAll(String term) {
        // The shorter overloads fill includeShows and adult with false. None of the search forms
        // checks for cookies.
        return call(getClient("searchAll").searchAll(term,false,false),"searchAll",term);
    }

    SearchResults searchAll(String term, boolean includeShows) {
        return call(getClient("searchAll").searchAll(term,includeShows,false),"searchAll", term);
    }

    SearchResults searchAll(String term, boolean includeShows, boolean adult) {
        return call(getClient("searchAll").searchAll(term,includeShows,adult),"searchAll", term);
    }

    void searchAll(String term,final PortalCallback<SearchResults> success) {
        callAsync(getClient("searchAll").searchAll(term,false,false),success,"searchAll",term);
    }

    void searchAll(String term, boolean includeShows,final PortalCallback<SearchResults> success) {
        callAsync(getClient("searchAll").searchAll(term,includeShows,false),success,"searchAll",term);
    }

    void searchAll(String term, boolean includeShows, boolean adult, final PortalCallback<SearchResults> success) {
        callAsync(getClient("searchAll").searchAll(term,includeShows,adult),success,"searchAll",term);
    }


    void setLogclick(int videoId, String trackId) {
        preConditionCheck();
        // The short form always sends location "MDP" and a null context.
        call(getClient("setLogclick").setLogClick(videoId,trackId,"MDP",null), "setLogClick");
    }
    void setLogclick(int videoId, String trackId, final PortalCallback<Void> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("setLogclick").setLogClick(videoId,trackId,"MDP",null), success, "setLogClick");
    }
    void setLogclick(int videoId, String trackId, String location, String context) {
        preConditionCheck();
        call(getClient("setLogclick").setLogClick(videoId,trackId,location,context), "setLogClick");
    }

    void setLogclick(int videoId, String trackId, String location, String context, final PortalCallback<Void> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("setLogclick").setLogClick(videoId, trackId, location, context), success, "setLogClick");
    }

    List<String> getTrendingNow(int max) {
        // max is passed through unchanged. No cookie check is made.
        return call(getClient("getTrendingNow").getTrendingNow(max), "getTrendingNow");

    }
    void getTrendingNow(int max, final PortalCallback<List<String>> success) {
        callAsync(getClient("getTrendingNow").getTrendingNow(max), success, "getTrendingNow");

    }

    ReviewsList getReviews(int videoID, int count) {
        // No cookie check, so reviews can be read before login. count is forwarded as given.
        return call(getClient("getReviews").getReviews(videoID, count),"getReviews",videoID);
    }
    void getReviews(int videoID, int count,final PortalCallback<ReviewsList> success) {
        callAsync(getClient("getReviews").getReviews(videoID, count),success,"getReviews",videoID);
    }

    ReviewItem getReview(String userName) {
        preConditionCheck();
        // Reading a single review requires cookies, unlike getReviews.
        return call(getClient("getReview").getReview(userName),"getReview",userName);
    }
    void getReview(String userName,final PortalCallback<ReviewItem> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("getReview").getReview(userName),success,"getReview",userName);
    }

    ReviewItem createReview(int videoId, float reviewRating, String review, boolean giveVote) {
        preConditionCheck();
        // The blocking form's error text shows "createReview()", while the callback form includes
        // videoId.
        return call(getClient("createReview").createReview(videoId,reviewRating,review,giveVote),"createReview");
    }

    void createReview(int videoId, float reviewRating, String review, boolean giveVote, final PortalCallback<ReviewItem> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("createReview").createReview(videoId,reviewRating,review,giveVote),success,"createReview",videoId);
    }

    ReviewItem updateReview(String reviewId, float rating, String review, boolean giveVote) {
        preConditionCheck();
        // Edits an existing review identified by reviewId, which appears in error text.
        return call(getClient("updateReview").updateReview(reviewId,rating,review,giveVote),"updateReview",reviewId);
    }
    void updateReview(String reviewId, float rating, String review, boolean giveVote, final PortalCallback<ReviewItem> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("updateReview").updateReview(reviewId,rating,review,giveVote),success,"updateReview",reviewId);
    }

    void deleteReview(String reviewId) {
        preConditionCheck();
        // The blocking form shows no id in errors, while the callback form below includes
        // reviewId.
        call(getClient("deleteReview").deleteReview(reviewId), "deleteReview");
    }

    void deleteReview(String reviewId, final PortalCallback<Void> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("deleteReview").deleteReview(reviewId), success, "deleteReview",reviewId);
    }

    ReviewItem addReviewVote(String reviewId, Boolean addVote) {
        preConditionCheck();
        // The Boolean may be null, and in that case it also prints as "null" in the error
        // signature.
        return call(getClient("addReviewVote").addReviewVote(reviewId, addVote), "addReviewVote", reviewId, addVote);
    }
    void addReviewVote(String reviewId, Boolean addVote, final PortalCallback<ReviewItem> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("addReviewVote").addReviewVote(reviewId,addVote), success,"addReviewVote",reviewId,addVote);
    }


    void setReviewFlags(String reviewId, String flag) {
        preConditionCheck();
        // Both the review id and the flag appear in the error signature.
        call(getClient("setReviewFlags").setReviewFlags(reviewId,flag),"setReviewFlags",reviewId,flag);
    }

    void setReviewFlags(String reviewId, String flag, final PortalCallback<Void> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("setReviewFlags").setReviewFlags(reviewId, flag), success, "setReviewFlags",reviewId,flag);
    }

    AccountCreationResult register(String loginId, String password) {
        // No cookie check, because registration happens before there is a session. Only loginId
        // appears in error text.
        return call(getClient("register").register(loginId,password),"register",loginId);
    }

    void register(String loginId, String password, final PortalCallback<AccountCreationResult> success) {
        callAsync(getClient("register").register(loginId,password), success, "register",loginId);

    }

    AccountCreationResult getRegistrationStatus() {
        // No cookie check. Presumably this relies on cookies set by register. The response decodes
        // into AccountCreationResult.
        return call(getClient("getRegistrationStatus").getRegistrationStatus(),"getRegistrationStatus");
    }

    void getRegistrationStatus(final PortalCallback<AccountCreationResult> success) {
        callAsync(getClient("getRegistrationStatus").getRegistrationStatus(), success,"getRegistrationStatus");
    }

    AccountCreationResult setAddress(String firstName, String lastName, String address,
                                     String extra, String city, String state, String zip, String phone) {
        preConditionCheck();
        // Per-method timeouts are looked up under the setAddres.* config keys. Error text shows
        // only the first and last name.
        return call(getClient("setAddres").setAddress(firstName,lastName,address,extra,city,state,zip,phone),
                "setAddress", firstName,lastName);
    }

    void setAddress(String firstName, String lastName, String address,
                    String extra, String city, String state, String zip, String phone, final PortalCallback<AccountCreationResult> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("setAddres").setAddress(firstName,lastName,address,extra,city,state,zip,phone),
                success, "setAddress", firstName,lastName);
    }


    AccountCreationResult addMop(String accountNumber, String expiration, String cvv) {
        preConditionCheck();
        // None of the card fields appear in the error signature, which shows only "addMop()".
        return call(getClient("addMop").addMop(accountNumber,expiration,cvv), "addMop");
    }
    void addMop(String accountNumber, String expiration, String cvv, final PortalCallback<AccountCreationResult> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("addMop").addMop(accountNumber,expiration,cvv),success, "addMop");
    }

    AccountCreationResult addGiftCard(String giftCardCode) {
        preConditionCheck();
        // The code is not included in error text.
        return call(getClient("addGiftCard").addGiftCard(giftCardCode), "addGiftCard");
    }

    void addGiftCard(String giftCardCode, final PortalCallback<AccountCreationResult> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("addGiftCard").addGiftCard(giftCardCode), success, "addGiftCard");
    }

    AccountCreationResult createAccount(long planId, boolean blueRayBuCookieSet, String loginId,
                                        String password, String memberId, Integer lang) {
        preConditionCheck();
        // The password and other arguments are sent but kept out of the error signature.
        return call(getClient("createAccount").createAccount(planId, blueRayBuCookieSet,loginId,password,memberId,lang),
                "createAccount");
    }
    void createAccount(long planId, boolean blueRayBuCookieSet, String loginId,
                       String password, String memberId, Integer lang, final PortalCallback<AccountCreationResult> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("createAccount").createAccount(planId, blueRayBuCookieSet,loginId,password,memberId,lang), success,"createAccount");
    }

    ProratedAmount getProratedPrice(int planId) {
        preConditionCheck();
        // Requires cookies. The result decodes into ProratedAmount.
        return call(getClient("getProratedPrice").getProratedPrice(planId), "getProratedPrice");
    }

    void getProratedPrice(int planId, final PortalCallback<ProratedAmount> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("getProratedPrice").getProratedPrice(planId), success, "getProratedPrice");
    }

    ProratedAmount getBlurayProratedPrice() {
        preConditionCheck();
        return call(getClient("getBlurayProratedPrice").getBlurayProratedPrice(), "getBlurayProratedPrice");
    }
    void getBlurayProratedPrice(final PortalCallback<ProratedAmount> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("getBlurayProratedPrice").getBlurayProratedPrice(), success, "getBlurayProratedPrice");
    }

    void changePlan(int planId, boolean blueRay) {
        preConditionCheck();
        // Requires cookies. A successful response carries no body that is used.
        call(getClient("changePlan").changePlan(planId,blueRay), "changePlan");
    }

    void changePlan(int planId, boolean blueRay, final PortalCallback<Void> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("changePlan").changePlan(planId,blueRay), success, "changePlan");
    }

    void cancelSubscription(boolean immediate) {
        preConditionCheck();
        // immediate is passed through unchanged. It does not appear in error text.
        call(getClient("cancelSubscription").cancelSubscription(immediate), "cancelSubscription");
    }
    void cancelSubscription(boolean immediate, final PortalCallback<Void> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("cancelSubscription").cancelSubscription(immediate), success, "cancelSubscription");
    }

    void cancelSubscriptionCancellation() {
        preConditionCheck();
        // Requires cookies. There are no parameters, so the error signature is just the method
        // name.
        call(getClient("cancelSubscriptionCancellation").cancelSubscriptionCancellation(),
                "cancelSubscriptionCancellation");
    }

    void cancelSubscriptionCancellation(final PortalCallback<Void> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("cancelSubscriptionCancellation").cancelSubscriptionCancellation(), success,
                "cancelSubscriptionCancellation");
    }

    void setPreferredMediaType(String mediaType) {
        preConditionCheck();
        // The media type string is forwarded as given, without validation.
        call(getClient("setPreferredMediaType").setPreferredMediaType(mediaType),"setPreferredMediaType");
    }

    void setPreferredMediaType(String mediaType, final PortalCallback<Void> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("setPreferredMediaType").setPreferredMediaType(mediaType), success,"setPreferredMediaType");
    }

    void setMaxOutAllocations(Allocations allocations) {
        preConditionCheck();
        // The Allocations object is serialised by the Jackson converter.
        call(getClient("setMaxOutAllocations").setMaxOutAllocations(allocations), "setMaxOutAllocations");
    }
    void setMaxOutAllocations(Allocations allocations, final PortalCallback<Void> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("setMaxOutAllocations").setMaxOutAllocations(allocations), success, "setMaxOutAllocations");
    }

    boolean isCurrentTermsOfUse() {
        preConditionCheck();
        // The decoded Boolean is unboxed on return, outside call's error handling, so a null body
        // would throw NullPointerException to the caller.
        return call(getClient("isCurrentTermsOfUse").isCurrentTermsOfUse(), "isCurrentTermsOfUse");
    }

    void isCurrentTermsOfUse(final PortalCallback<Boolean> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("isCurrentTermsOfUse").isCurrentTermsOfUse(), success, "isCurrentTermsOfUse");

    }

    void acceptTermsOfUse() {
        // Requires cookies. A non-2xx response becomes an exception through call.
        preConditionCheck();
        call(getClient("acceptTermsOfUse").acceptTermsOfUse(), "acceptTermsOfUse");
    }
    void acceptTermsOfUse(final PortalCallback<Void> success) {
        if (!preConditionCheck(success)) return;
        callAsync(getClient("acceptTermsOfUse").acceptTermsOfUse(), success, "acceptTermsOfUse");
    }

    /*** Precondition Checks ***/
    void preConditionCheck() {
        // Blocking operations use this to fail with LoginNeeded before any request is built when
        // the jar has no cookies.
        if (!cookieJar.hasCookies()) {
            throw new PortalClientException.LoginNeeded("No Cookies");
        }
    }

    /**
     * Callback operations use this. It reports NeedAuth to the callback and returns false, and the
     * caller then returns without sending anything.
     */
    private boolean preConditionCheck(PortalCallback<?> success) {
        if (!cookieJar.hasCookies()) {
            success.error(new PortalClientError.NeedAuth("No cookies - login Needed"));
            return false;
        }
        return true;
    }

    /*** Private functions ***/
    private void fillInShow(Show show) {
        // Links each season to its show, and each disc to both its show and its season, so that
        // objects taken from the tree can reach their parents. It changes the decoded objects in
        // place.
        for (Season s : show.getSeasons()) {
            s.setShow(show);
            for (Disc di : s.getDiscs()) {
                di.setShow(show);
                di.setSeason(s);
            }
        }
    }

    /**
     * Builds the same comma-separated text as joiner. sep is true only before the first element,
     * so commas fall between items: [5, 6] gives "5,6", and an empty list gives "".
     */
    private String makeStringList(List strings) {
        StringBuilder b = new StringBuilder();
        boolean sep = true;
        for (Object o : strings) {
            if (!sep) {
                b.append(",");
            }
            b.append(o.toString());
            sep = false;
        }
        return b.toString();
    }

    /**
     * Target for parsing 503 error bodies. Jackson fills the public reopen_time field by name and
     * ignores other fields because the mapper allows unknown properties.
     */
    private static class ServerDownMsg {
        public String reopen_time;
    }
}
