package com.gc.iap;

import android.util.Log;

// as this class only store const variable, so we don't need thread safe
public class Common
{
    public final static String LOG_TAG = "[iap]";
    public final static int GC_DEBUG = 0x01;
    /**
     * Evaluates to 0x02, one above GC_DEBUG.
     */
    public final static int GC_DEBUG_FAKE_BUY = GC_DEBUG + 0x01;

    /**
     * Writes to the log only while GC_DEBUG is non-zero.
     */
    public static void logI(String msg)
    {
        if (0 != GC_DEBUG) {
            Log.i(LOG_TAG, msg);
        }
    }
}
