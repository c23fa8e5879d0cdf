package com.elmenix.kryten;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stub.PortalStub;

/**
 * The Android host's part, as a device would do it: installs the manifest's content providers,
 * launches the launcher activity by its launcher intent, and starts each activity the app asks
 * for, while the main thread runs. Other intents (dialer, browser, share) are kept for a look.
 */
public class AppHost {
    public static PortalStub portal;

    static {
        // Libraries tell Android by the VM's name: Retrofit then hands its callbacks to the main
        // thread, as on a device.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    public final List<Intent> otherIntents = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    private ActivityController<? extends Activity> resumed;

    public static synchronized PortalStub portal() throws Exception {
        if (portal == null) {
            portal = new PortalStub().start();
        }
        return portal;
    }

    public AppHost() throws Exception {
        portal().reset();
        freshProcess();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.elmenix.kryten.com.squareup.picasso");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.elmenix.kryten.firebaseinitprovider");
    }

    /**
     * A device starts the app in a new process, with its static state new; the test JVM keeps
     * one, so that state is set back here as a new process would have it.
     */
    private static void freshProcess() throws Exception {
        setStatic(com.elmenix.kryten.global.KrytenApp.class, "isAppSupported", true);
        setStatic(com.elmenix.kryten.global.KrytenApp.class, "outageDetected", false);
        setStatic(com.elmenix.kryten.global.activities.DvdAppCompatActivity.class, "activeQueueCount", -1);
        setStatic(com.elmenix.kryten.global.activities.GridActivity.class, "hasCalculatedGridColumns", false);
        setStatic(com.elmenix.kryten.global.dialogs.Utils.class, "lastErrorTimestamp", 0L);
        com.netflix.portal.client.PortalClient client = com.netflix.portal.client.PortalClient.getInstance();
        client.setCookies(new ArrayList<>());
        set(client, "config", null);
        for (Object singleton : new Object[]{com.netflix.portal.client.AccountManager.getInstance(),
                com.netflix.portal.client.MovieManager.getInstance(), com.netflix.portal.client.QueueManager.getInstance(),
                com.netflix.portal.client.SearchManager.getInstance(), com.netflix.portal.client.ReviewManager.getInstance(),
                com.elmenix.kryten.global.KrytenCustomer.getInstance()}) {
            java.lang.reflect.Constructor<?> c = singleton.getClass().getDeclaredConstructor();
            c.setAccessible(true);
            Object fresh = c.newInstance();
            for (java.lang.reflect.Field f : singleton.getClass().getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(singleton, f.get(fresh));
                }
            }
        }
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static void set(Object o, String name, Object value) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app as the launcher does. */
    public AppHost launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return launch(launcher);
    }

    public AppHost launch(Intent intent) {
        start(intent);
        return this;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (resumed != null) {
                resumed.pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            running.add(controller);
            resumed = controller;
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity on top: the last started one that is not finishing. */
    public Activity current() {
        for (int i = running.size() - 1; i >= 0; i--) {
            Activity a = running.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed())
                return a;
        }
        return null;
    }

    /** Destroys the finished activities, and brings back the one below a finished top. */
    private void settle() {
        for (ActivityController<? extends Activity> c : new ArrayList<>(running)) {
            if (c.get().isFinishing()) {
                if (c == resumed) {
                    c.pause().stop();
                    resumed = null;
                }
                c.destroy();
                running.remove(c);
            }
        }
        if (resumed == null && !running.isEmpty()) {
            resumed = running.get(running.size() - 1);
            resumed.restart().start().resume();
        }
    }

    /** Runs the main thread for a while, starting the activities the app asks for. */
    public AppHost run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
        return this;
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app().getPackageName())) {
                start(next);
            } else {
                otherIntents.add(next);
            }
        }
        settle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs until the condition holds, or fails after ten seconds. */
    public AppHost until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out waiting for " + what + "; on " + current());
            step();
        }
        return this;
    }

    /** Runs until the given activity is on top, and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T until(Class<T> cls) {
        until(cls.getSimpleName(), () -> cls.isInstance(current()));
        return (T) current();
    }
}
