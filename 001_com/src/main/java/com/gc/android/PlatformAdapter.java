/*
 * Singleton that keeps the activity passed to init and uses it to read the phone's device ID
 * through TelephonyManager. The static jniGetDeviceId reaches the same lookup without needing an
 * object reference.
 */
package com.gc.android;

import android.app.Activity;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PlatformAdapter
{
    private static final String     LOG_TAG         = "gc";
    private static PlatformAdapter  s_instance = null;
    private Activity                _mainActivity;

    public static PlatformAdapter
    getInstance()
    {
        if (null == s_instance) {
            s_instance = new PlatformAdapter();
        }
        return s_instance;
    }

    public static String
    jniGetDeviceId()
    {
        return PlatformAdapter.getInstance().getDeviceId();
    }

    /**
     * Returns an empty string until init has stored an activity; after that the value comes
     * straight from TelephonyManager.getDeviceId.
     */
    public String
    getDeviceId()
    {
        String  deviceId = "";
        if (null != _mainActivity) {
            TelephonyManager telephonyManager = 
                (TelephonyManager)_mainActivity.getSystemService(Activity.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        }

        Log.i(LOG_TAG, "get device id:" + deviceId);
        return deviceId;
    }

    private
    PlatformAdapter()
    {
    }

    public boolean
    init(Activity activity)
    {
        _mainActivity = activity;
        return true;
    }
}
