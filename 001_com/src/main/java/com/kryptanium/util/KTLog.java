/*
 * Logs through android.util.Log. The verbose, debug and warning calls log only while logOn is
 * true. Both error calls log every time.
 */
package com.kryptanium.util;

import android.util.Log;

/**
 * Logging for the community code through android.util.Log.
 */
public final class KTLog {
    private static boolean logOn = true;

    private KTLog() {
    }

    public static boolean isLogOn() {
        return logOn;
    }

    public static void v(String tag, String msg) {
        if (logOn) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (logOn) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (logOn) {
            Log.d(tag, msg, t);
        }
    }

    public static void w(String tag, String msg) {
        if (logOn) {
            Log.w(tag, msg);
        }
    }

    /**
     * Errors go through whatever the flag says, so they are still logged when the other levels are
     * off.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
