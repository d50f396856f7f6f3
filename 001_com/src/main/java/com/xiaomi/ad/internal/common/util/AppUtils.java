package com.xiaomi.ad.internal.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
    /**
     * Called before each server is created; nothing needs preparing yet.
     */
    public static void init() {
    }

    public static Context getAppContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    /**
     * The installed versionCode of a package, or 0 when it is not installed.
     */
    public static int getPackageVersion(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
