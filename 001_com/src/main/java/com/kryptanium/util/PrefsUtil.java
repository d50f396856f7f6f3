package com.kryptanium.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The community's shared preferences file.
 */
public final class PrefsUtil {
    private static final String NAME = "kryptanium";

    private PrefsUtil() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public static String getString(Context context, String prefsName, String key, String def) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, def);
    }
}
