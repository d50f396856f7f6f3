package com.kryptanium.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.UUID;

public final class SysUtils {
    private SysUtils() {
    }

    /**
     * A random id made on the first call and kept in preferences, so it stays the same afterwards.
     */
    public static String generateDeviceId(Context context) {
        SharedPreferences prefs = PrefsUtil.getPreferences(context);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            PrefsUtil.apply(prefs.edit().putString("device_id", id));
        }
        return id;
    }

    /**
     * The SIM's line number, or null when it is unknown or may not be read.
     */
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }
}
