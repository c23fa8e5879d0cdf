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
    /** activity started for a result -> its caller and request code */
    private final java.util.Map<Activity, Object[]> callers = new java.util.HashMap<>();

    public static synchronized PortalStub portal() throws Exception {
        if (portal == null) {
            portal = new PortalStub().start();
        }
        return portal;
    }

    public AppHost() throws Exception {
        portal().reset();
        freshProcess();
        // A display refreshes about sixty times a second, as the main thread's clock runs.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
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
            Object[] forResult = null;
            if (resumed != null) {
                org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(resumed.get()).getNextStartedActivityForResult();
                if (r != null && r.intent.filterEquals(intent))
                    forResult = new Object[]{resumed.get(), r.requestCode};
                resumed.pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            if (forResult != null)
                callers.put(controller.get(), forResult);
            running.add(controller);
            resumed = controller;
            controller.setup();
            // its first frames: the options menu, the first layout
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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
        Object[] result = null;
        for (ActivityController<? extends Activity> c : new ArrayList<>(running)) {
            if (c.get().isFinishing()) {
                Object[] caller = callers.remove(c.get());
                if (caller != null)
                    result = new Object[]{caller[0], caller[1], shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent()};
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
            resumed.restart().start().resume().visible();
        }
        if (result != null)
            org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, result[0], "onActivityResult",
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, result[1]),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, result[2]),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, result[3]));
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
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        } catch (NullPointerException e) {
            // Robolectric's recreate() ends by giving the new activity window focus, and fails
            // there with a paused display; the new activity is resumed by then.
            if (!e.getStackTrace()[1].getMethodName().equals("windowFocusChanged"))
                throw e;
            resumed.visible();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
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

    /** Runs until the condition holds, or fails after twenty seconds. */
    public AppHost until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!locked(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out waiting for " + what + "; on " + current());
            step();
        }
        return this;
    }

    /** Reads or changes the stand-in's data under its lock, as its server threads change it. */
    public static <T> T locked(java.util.function.Supplier<T> work) {
        synchronized (portal) {
            return work.get();
        }
    }

    /** The dialog fragment the activity shows last, or null. */
    public static androidx.fragment.app.DialogFragment dialog(Activity a) {
        androidx.fragment.app.DialogFragment found = null;
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().getFragments())
            if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null
                    && ((androidx.fragment.app.DialogFragment) f).getDialog().isShowing())
                found = (androidx.fragment.app.DialogFragment) f;
        return found;
    }

    /** Signs in through the sign-in screen, as a customer types it, and waits for Home. */
    public HomeActivity signIn(String email, String password) {
        if (current() == null)
            launch();
        LoginActivity login = toSignIn();
        ((android.widget.TextView) login.findViewById(R.id.email)).setText(email);
        ((android.widget.TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return until(HomeActivity.class);
    }

    /** From the welcome screen's Sign in to the sign-in screen. */
    public LoginActivity toSignIn() {
        LaunchActivity launch = until(LaunchActivity.class);
        until("the config", () -> com.elmenix.kryten.global.util.Kryten.isSignupEnabled());
        shadowOf(launch).clickMenuItem(R.id.sign_in);
        return until(LoginActivity.class);
    }

    /** Runs until the given activity is on top, and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T until(Class<T> cls) {
        until(cls.getSimpleName(), () -> cls.isInstance(current()));
        return (T) current();
    }
}
