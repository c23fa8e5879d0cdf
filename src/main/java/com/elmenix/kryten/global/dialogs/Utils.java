/*
 * Builds and shows the app's dialog fragments (error alerts, account-hold, portal URL change,
 * customer-service and action-URL prompts) and keeps per-key boolean flags in shared preferences.
 * Each show method packs its text into a Bundle, attaches a listener or retry callback, sets the
 * Bundle as the fragment's arguments, then adds the fragment through a FragmentTransaction
 * committed with commitAllowingStateLoss. The error overloads share the static lastErrorTimestamp:
 * the two without a retry callback return early if an error dialog was recorded within the
 * interval from Kryten, and all four error overloads record the time once they get past their
 * checks. A ServerDown error opens Kryten's outage activity instead of any dialog.
 */
package com.elmenix.kryten.global.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elmenix.kryten.global.AppError;
import com.elmenix.kryten.global.KrytenCustomer;
import com.elmenix.kryten.global.Network;
import com.elmenix.kryten.global.util.Kryten;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.model.auth.CustomerInfo;

import java.util.Calendar;
import java.util.Date;

/**
 * Consolidate all common utils for the app
 */
public class Utils {
    /**
     * Log tag used by the masquerade and portal URL dialogs when their commit throws.
     */
    protected static final String TAG = Utils.class.getSimpleName();

    /**
     * Wall-clock milliseconds of the last recorded error dialog; starting at 0 makes the first
     * throttle check pass, since the current time minus 0 is far larger than any ordinary
     * interval.
     */
    private static long lastErrorTimestamp = 0l;
    /**
     * Read from Kryten on every call, so a changed interval applies to the next error without a
     * restart.
     */
    private static long getAlertDisplayInterval() {
        return Kryten.getNetworkConnectionAlertDisplayInterval();
    }

    /**
     * Passes the portal client read timeout straight through from Kryten.
     */
    public static long getPortalClientReadTimeout() {
        return Kryten.getPortalClientReadTimeout();
    }

    /**
     * Example with a 5000 ms interval and a last dialog at t=10000: a call at t=13000 gives 3000 <
     * 5000 and returns with the timestamp unchanged; a call at t=16000 shows the dialog and sets
     * the timestamp to 16000. ServerDown is tested before the throttle, so the outage screen is
     * never suppressed by it.
     */
    public static void showAlertDialog(FragmentManager fragmentManager,
                                       final AppError.Error appError) {
        if (appError == AppError.Error.ServerDown) {
            Kryten.showOutageActivity();
            return;
        }
        long displayInterval = getAlertDisplayInterval();
        if ((new Date().getTime() - lastErrorTimestamp) < displayInterval) {
            return;
        }

        Bundle bundle = new Bundle();
        // The enum name goes under "error" next to the text from AppError.getDescription, which is
        // called with an empty string as its second argument.
        bundle.putString("error", appError.name());
        bundle.putString(AlertDialogFragment.ALERT_DESCRIPTION, AppError.getDescription(appError, ""));

        AlertDialogFragment dialog = new AlertDialogFragment();
        // Outdated-client errors get an "Update Now" button with ClientOutdatedDialogListener,
        // NoSuchTitle gets its own listener, and every other error gets "OK" with the default
        // listener.
        if (appError == AppError.Error.ClientOutdated || appError == AppError.Error.OutdatedVersion) {
            bundle.putString(AlertDialogFragment.ACCEPT_TEXT, "Update Now");
            dialog.attachListener(new ClientOutdatedDialogListener());
        } else if (appError == AppError.Error.NoSuchTitle) {
            bundle.putString(AlertDialogFragment.ACCEPT_TEXT, "OK");
            dialog.attachListener(new NoSuchTitleDialogListener());
        } else {
            bundle.putString(AlertDialogFragment.ACCEPT_TEXT, "OK");
            dialog.attachListener(new DefaultDialogListener());
        }
        dialog.setArguments(bundle);
        // With a null FragmentManager nothing is shown, yet the timestamp is still updated below,
        // so further errors inside the interval stay silent.
        if (fragmentManager != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(dialog, null);

            // commitAllowingStateLoss does not throw after the host's state has been saved, as
            // commit() would; any other exception here is swallowed without logging.
            try {
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
            }
        }
        lastErrorTimestamp = new Date().getTime();
    }

    /**
     * The portal error is mapped with Network.getAppError, and unlike the AppError overload the
     * dialog text is the portal error's own message and the update button reads "Go to Play
     * Store".
     */
    public static void showAlertDialog(FragmentManager fragmentManager,
                                       PortalClientError portalClientError) {
        AppError.Error appError = Network.getAppError(portalClientError);
        if (appError == AppError.Error.ServerDown) {
            Kryten.showOutageActivity();
            return;
        }

        long displayInterval = getAlertDisplayInterval();
        if ((new Date().getTime() - lastErrorTimestamp) < displayInterval) {
            return;
        }

        // A null mapping shows nothing and leaves the timestamp as it was, so it does not hold
        // back later errors.
        if (appError != null) {
            Bundle bundle = new Bundle();
            bundle.putString("error", appError.name());
            bundle.putString(AlertDialogFragment.ALERT_DESCRIPTION, portalClientError.getMessage());

            AlertDialogFragment dialog = new AlertDialogFragment();
            if (appError == AppError.Error.ClientOutdated || appError == AppError.Error.OutdatedVersion) {
                bundle.putString(AlertDialogFragment.ACCEPT_TEXT, "Go to Play Store");
                dialog.attachListener(new ClientOutdatedDialogListener());
            } else {
                bundle.putString(AlertDialogFragment.ACCEPT_TEXT, "OK");
                dialog.attachListener(new DefaultDialogListener());
            }
            dialog.setArguments(bundle);
            if (fragmentManager != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(dialog, null);

                try {
                    ft.commitAllowingStateLoss();
                } catch (Exception e) {
                }
            }
            lastErrorTimestamp = new Date().getTime();
        }
    }

    /**
     * This overload has no throttle check, but it still records the timestamp, which makes the two
     * non-retry overloads skip their dialogs for the following interval.
     */
    public static void showAlertDialog(FragmentManager fragmentManager,
                                       final AppError.Error appError, RetryCallback retryCallback) {
        if (appError == AppError.Error.ServerDown) {
            Kryten.showOutageActivity();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("error", appError.name());
        bundle.putString(AlertDialogFragment.ALERT_DESCRIPTION, AppError.getDescription(appError, ""));

        AlertDialogFragment dialog = new AlertDialogFragment();
        if (appError == AppError.Error.ClientOutdated || appError == AppError.Error.OutdatedVersion) {
            bundle.putString(AlertDialogFragment.ACCEPT_TEXT, "Update Now");
            dialog.attachListener(new ClientOutdatedDialogListener());
        } else if (appError == AppError.Error.Gone) {
            bundle.putString(AlertDialogFragment.DECLINE_TEXT, "OK");
            dialog.attachListener(new DefaultDialogListener());
        } else {
            bundle.putString(AlertDialogFragment.DECLINE_TEXT, "CANCEL");
            if (retryCallback != null) {
                bundle.putString(AlertDialogFragment.ACCEPT_TEXT, "RETRY");
                dialog.attachRetryCallback(retryCallback);
            }
            dialog.attachListener(new DefaultDialogListener());
        }
        dialog.setArguments(bundle);
        if (fragmentManager != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(dialog, null);

            // The commit is skipped when the callback is an activity that is finishing or
            // destroyed; there is no try/catch here, unlike the non-retry overloads.
            if (isActivityStillGood(retryCallback)) {
                ft.commitAllowingStateLoss();
            }
        }
        lastErrorTimestamp = new Date().getTime();
    }

    public static void showAlertDialog(FragmentManager fragmentManager,
                                       PortalClientError portalClientError,
                                       RetryCallback retryCallback) {
        // Unlike the two-argument portal overload, the text here comes from
        // AppError.getDescription rather than from the portal error's message.
        AppError.Error appError = Network.getAppError(portalClientError);
        if (appError == AppError.Error.ServerDown) {
            Kryten.showOutageActivity();
            return;
        }
        
        // A null mapping shows nothing and does not touch the timestamp.
        if (appError != null) {
            Bundle bundle = new Bundle();
            bundle.putString("error", appError.name());
            bundle.putString(AlertDialogFragment.ALERT_DESCRIPTION, AppError.getDescription(appError, ""));

            AlertDialogFragment dialog = new AlertDialogFragment();
            if (appError == AppError.Error.ClientOutdated || appError == AppError.Error.OutdatedVersion) {
                bundle.putString(AlertDialogFragment.ACCEPT_TEXT, "Go to Play Store");
                dialog.attachListener(new ClientOutdatedDialogListener());
            } else if (appError == AppError.Error.Gone) {
                bundle.putString(AlertDialogFragment.DECLINE_TEXT, "OK");
                dialog.attachListener(new DefaultDialogListener());
            } else {
                bundle.putString(AlertDialogFragment.DECLINE_TEXT, "CANCEL");
                if (retryCallback != null) {
                    bundle.putString(AlertDialogFragment.ACCEPT_TEXT, "RETRY");
                    dialog.attachRetryCallback(retryCallback);
                }
                dialog.attachListener(new DefaultDialogListener());
            }
            dialog.setArguments(bundle);
            if (fragmentManager != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(dialog, null);

                if (isActivityStillGood(retryCallback)) {
                    ft.commitAllowingStateLoss();
                }
            }
            lastErrorTimestamp = new Date().getTime();
        }
    }

    /**
     * Returns true unless the callback is an AppCompatActivity that is finishing or destroyed; a
     * null callback or one that is not an activity counts as good.
     */
    private static boolean isActivityStillGood(RetryCallback retryCallback) {
        boolean finishing = false, destroyed = false;
        if (retryCallback instanceof AppCompatActivity) {
            finishing = ((AppCompatActivity)retryCallback).isFinishing();
            destroyed = ((AppCompatActivity) retryCallback).isDestroyed();
        }
        return (!finishing && !destroyed);
    }

    /**
     * Not throttled and does not touch lastErrorTimestamp; the title is fixed and a commit failure
     * is logged rather than swallowed.
     */
    public static void masqueradeAlertDialog(FragmentManager fragmentManager) {
        MasqueradeDialogFragment dialog = new MasqueradeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", "Your account is on hold");
        dialog.attachListener(new MasqueradeDialogListener());
        dialog.setArguments(bundle);

        if (fragmentManager != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(dialog, null);

            try {
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Follows the masquerade pattern with ChangePortalURLFragment and its listener, and passes the
     * same fixed title text.
     */
    public static void changePortalUrlAlertDialog(FragmentManager fragmentManager) {
        ChangePortalURLFragment dialog = new ChangePortalURLFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", "Your account is on hold");
        dialog.attachListener(new ChangePortalURLDialogListener());
        dialog.setArguments(bundle);

        if (fragmentManager != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(dialog, null);

            try {
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Free-text alert with a single "OK" button and the default listener; the title key is written
     * only when a title is given, and this path is not throttled.
     */
    public static void showAlertDialog(FragmentManager fragmentManager, String title, String description) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.attachListener(new DefaultDialogListener());
        Bundle bundle = new Bundle();

        if (title != null) {
            bundle.putString("title", title);
        }
        bundle.putString(AlertDialogFragment.ALERT_DESCRIPTION, description);
        bundle.putString(AlertDialogFragment.ACCEPT_TEXT, "OK");

        dialog.setArguments(bundle);

        if (fragmentManager != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(dialog, null);

            try {
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * No listener is attached; title and description go in under CallCSAlertDialogFragment's keys
     * exactly as passed, nulls included.
     */
    public static void showAlertDialogWithCSButton(FragmentManager fragmentManager, String title, String description) {
        CallCSAlertDialogFragment dialog = new CallCSAlertDialogFragment();
        Bundle bundle = new Bundle();

        bundle.putString(CallCSAlertDialogFragment.ALERT_TITLE, title);
        bundle.putString(CallCSAlertDialogFragment.ALERT_DESCRIPTION, description);

        dialog.setArguments(bundle);

        if (fragmentManager != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(dialog, null);
            try {
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * All four strings are stored under ActionUrlButtonAlertDialogFragment's keys without checks;
     * no listener is attached and nothing is throttled.
     */
    public static void showAlertDialogWithActionButton(FragmentManager fragmentManager, String title, String description, String actionButtonText, String actionButtonUrl) {
        ActionUrlButtonAlertDialogFragment dialog = new ActionUrlButtonAlertDialogFragment();
        Bundle bundle = new Bundle();

        bundle.putString(ActionUrlButtonAlertDialogFragment.ALERT_TITLE, title);
        bundle.putString(ActionUrlButtonAlertDialogFragment.ALERT_DESCRIPTION, description);
        bundle.putString(ActionUrlButtonAlertDialogFragment.ACTION_BUTTON_TEXT, actionButtonText);
        bundle.putString(ActionUrlButtonAlertDialogFragment.ACTION_BUTTON_URL, actionButtonUrl);


        dialog.setArguments(bundle);

        if (fragmentManager != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(dialog, null);
            try {
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stores its arguments under ActionUrlButtonAlertDialogFragment's key constants rather than
     * constants of TOUAlertDialogFragment.
     */
    public static void showAlertDialogForTOU(FragmentManager fragmentManager, String title, String description, String actionButtonText, String actionButtonUrl) {
        TOUAlertDialogFragment dialog = new TOUAlertDialogFragment();
        Bundle bundle = new Bundle();

        bundle.putString(ActionUrlButtonAlertDialogFragment.ALERT_TITLE, title);
        bundle.putString(ActionUrlButtonAlertDialogFragment.ALERT_DESCRIPTION, description);
        bundle.putString(ActionUrlButtonAlertDialogFragment.ACTION_BUTTON_TEXT, actionButtonText);
        bundle.putString(ActionUrlButtonAlertDialogFragment.ACTION_BUTTON_URL, actionButtonUrl);

        dialog.setArguments(bundle);

        if (fragmentManager != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(dialog, null);
            try {
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes the flag and a millisecond timestamp under key + "/ts" into the "QueueActiveFragment"
     * preferences; for key "x" that is "x" and "x/ts". Nothing is written when there is no
     * activity or the customer singleton has no customer info.
     */
    public static void storeLocalState(Activity activity, String key, boolean value) {
        CustomerInfo customer = KrytenCustomer.getInstance().getCustomerInfo();
        if (activity == null || customer == null) {
            return;
        }
        SharedPreferences preferences = activity.getSharedPreferences("QueueActiveFragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putBoolean(key, value);

        long currentTime = Calendar.getInstance().getTimeInMillis();
        prefsEditor.putLong(key + "/ts", currentTime);
        // apply() saves asynchronously, so a caller gets no failure signal and a read right after
        // sees the in-memory value.
        prefsEditor.apply();
    }

    /**
     * Returns false when the activity is null, no customer info is loaded, or the key was never
     * stored; the "/ts" timestamp is not consulted.
     */
    public static boolean hasLocalState(Activity activity, String key) {
        CustomerInfo customer = KrytenCustomer.getInstance().getCustomerInfo();
        if (activity == null || customer == null) {
            return false;
        }
        SharedPreferences preferences = activity.getSharedPreferences("QueueActiveFragment", Context.MODE_PRIVATE);

        return preferences.getBoolean(key, false);
    }

}
