package com.elmenix.kryten.global.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

/**
 * Methods to access the current memory available (to the given OS/device/application)
 * <p/>
 * Note: should do something with Runtime object as well (yah, yah).
 */
@SuppressWarnings("WeakerAccess")
public class Memory {
    private static final String TAG = "util.Memory";

    /**
     * Get the available memory and return it to the caller
     *
     * @param context  Application context from the activity or fragment we're accessing memory from
     * @return Memory info object
     */
    public static ActivityManager.MemoryInfo getAvailableMemory(Context context) {
        // A new MemoryInfo is made on each call, so every result is an independent snapshot.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // getMemoryInfo fills mi in place. context must not be null.
        activityManager.getMemoryInfo(mi);

        return mi;
    }

    /**
     * Dump memory info to standard application log
     *
     * @param context  Application context from the activity or fragment we're accessing memory from
     */
    public static void logMemoryInfo(Context context) {
        ActivityManager.MemoryInfo mi = getAvailableMemory(context);

        Log.d(TAG, "Memory info:");
        // Integer division truncates. For example, 1610612736 bytes logs as 1536 Mb, and anything
        // under 1048576 bytes logs as 0 Mb.
        Log.d(TAG, "\t                           avail mem: " + mi.availMem + " bytes" +
                " (" + mi.availMem / 1024 / 1024 + "Mb)");
        Log.d(TAG, "\t                           total mem: " + mi.totalMem + " bytes" +
                " (" + mi.totalMem / 1024 / 1024 + "Mb)");
        Log.d(TAG, "\tthreshold for low mem (of avail mem): " + mi.threshold + " bytes" +
                " (" + mi.threshold / 1024 / 1024 + "Mb)");
    }

    /**
     * Return if memory is 'low' on the device
     *
     * @param context     Application context from the activity or fragment we're accessing memory from
     * @param logDetails  Log details to device log
     * @return True if memory is 'low', false otherwise (also false without a context)
     */
    public static boolean isLowOnMemory(Context context, boolean logDetails) {
        // A null context returns false, so false does not guarantee that memory was actually
        // checked.
        if (context == null) {
            Log.w(TAG, "Attempt to check memory available without application context; " +
                    "returning true (blindly)");

            return false;
        }

        if (logDetails) {
            logMemoryInfo(context);
        }

        // This is the system's own low-memory flag. No threshold is applied here.
        return getAvailableMemory(context).lowMemory;
    }

}
