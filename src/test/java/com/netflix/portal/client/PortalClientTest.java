package com.netflix.portal.client;

import static org.junit.Assert.*;

import com.netflix.portal.model.queue.QueueItem;
import com.netflix.portal.model.queue.ReceivedRentalItem;
import com.netflix.portal.model.queue.ShippedRentalItem;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import okhttp3.Interceptor;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import stub.PortalStub;

/** The portal client against the portal stand-in: the rules the app's jobs rest on. */
public class PortalClientTest {
    static PortalStub portal;
    static final Map<String, String> store = new HashMap<>();
    static final CookieStore cookieStore = new CookieStore() {
        public Map<String, String> loadCookies() { return new HashMap<>(store); }
        public void storeCookies(Map<String, String> c) { store.clear(); store.putAll(c); }
        public void clearCookies() { store.clear(); }
    };

    @BeforeClass public static void startPortal() throws Exception {
        portal = new PortalStub().start();
    }

    @AfterClass public static void stopPortal() {
        portal.stop();
    }

    @Before public void signIn() throws Exception {
        portal.reset();
        PortalClient client = PortalClient.getInstance();
        client.setPortalURL("http://127.0.0.1:" + PortalStub.PORT);
        client.reinitializeInstance();
        client.setCookieStore(cookieStore);
        AccountManager.getInstance().login("lister@example.com", "rimmer123");
    }

    @After public void endModes() {
        portal.setOutage(null);
        portal.setClientOutdated(false);
    }

    @Test public void errorsMapToTheirExceptions() {
        AccountManager accounts = AccountManager.getInstance();
        try { accounts.login("lister@example.com", "wrong"); fail(); } catch (PortalClientException.AuthError e) { }
        assertFalse("a 401 clears the session", PortalClient.getInstance().getCookies().size() > 0 || !store.isEmpty());
        try { accounts.login("rimmer@example.com", "ace12345"); fail(); } catch (PortalClientException.NotAllowed e) { }
        accounts.login("lister@example.com", "rimmer123");
        portal.data().putArray("gone").add("/auth/servicecode");
        try { accounts.getServiceCode(); fail(); } catch (PortalClientException.Gone e) { }
        portal.setClientOutdated(true);
        try { PortalClient.getInstance().getCustomerInfo(); fail(); } catch (PortalClientException.ClientOutdated e) { }
        portal.setClientOutdated(false);
        portal.setOutage("6:00 AM PT");
        try { PortalClient.getInstance().getCustomerInfo(); fail(); } catch (PortalClientException.ServerDownError e) {
            assertEquals("6:00 AM PT", e.getMessage());
        }
    }

    @Test public void rentalsBecomeShippedOrReceivedItems() {
        List<ShippedRentalItem> atHome = QueueManager.getInstance().getAtHomeQueue(true);
        assertEquals(2, atHome.size());
        for (ShippedRentalItem item : atHome)
            assertEquals(ShippedRentalItem.class, item.getClass());
        List<ReceivedRentalItem> history = QueueManager.getInstance().getRentalHistory(true);
        assertEquals(3, history.size());
        assertEquals("a lost disc is received", 70010, history.get(2).getId());
        for (ReceivedRentalItem item : history)
            assertEquals(ReceivedRentalItem.class, item.getClass());
    }

    @Test public void queueChangeUpdatesTheCachedQueue() {
        QueueManager queues = QueueManager.getInstance();
        assertEquals(5, queues.getActiveQueue(true).size());
        queues.addToQueue(70003, 1);
        List<QueueItem> cached = queues.getActiveQueue();
        assertEquals(6, cached.size());
        assertEquals(70003, cached.get(0).getId());
    }

    @Test public void sessionSurvivesANewClient() {
        PortalClient restarted = new PortalClient();
        restarted.setPortalURL("http://127.0.0.1:" + PortalStub.PORT);
        restarted.setCookieStore(cookieStore);
        assertEquals("Dave", restarted.getCustomerInfo().getProfileName());
    }

    @Test public void loginInterceptorsRunBeforeTheConfigIsLoaded() {
        PortalClient fresh = new PortalClient();
        fresh.setPortalURL("http://127.0.0.1:" + PortalStub.PORT);
        AtomicInteger seen = new AtomicInteger();
        Interceptor headers = chain -> { seen.incrementAndGet(); return chain.proceed(chain.request()); };
        fresh.login("lister@example.com", "rimmer123", headers);
        assertEquals(1, seen.get());
    }

    @Test public void logoutEndsThePortalSession() {
        String session = store.values().iterator().next();
        PortalClient.getInstance().logout();
        PortalClient other = new PortalClient();
        other.setPortalURL("http://127.0.0.1:" + PortalStub.PORT);
        other.setCookies(java.util.Collections.singletonList(session.split(";")[0]));
        try { other.getCustomerInfo(); fail(); } catch (PortalClientException.AuthError e) { }
    }
}
