package com.xiaomi.ad.internal.common.module;

import android.content.Context;
import android.content.pm.PackageManager;

import com.xiaomi.ad.internal.common.util.AdLog;
import com.xiaomi.ad.internal.common.util.AppUtils;

/**
 * Finds plugin modules: a module named N is the installed package "com.xiaomi.ad.plugin." + N in
 * lower case, whose code is loaded into this process.
 */
public class ModuleManager {
    private static final String TAG = "ModuleManager";
    private static final String PLUGIN_PACKAGE_PREFIX = "com.xiaomi.ad.plugin.";
    private static ModuleManager sInstance = null;
    private final Context mContext;

    private ModuleManager(Context context) {
        mContext = AppUtils.getAppContext(context);
    }

    public static synchronized ModuleManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ModuleManager(context);
        }
        return sInstance;
    }

    /**
     * Null when the plugin is not installed.
     */
    public PluginModule getModule(ModuleKey key) {
        String packageName = PLUGIN_PACKAGE_PREFIX + key.name.toLowerCase();
        int version = AppUtils.getPackageVersion(mContext, packageName);
        if (version == 0) {
            return null;
        }
        try {
            Context plugin = mContext.createPackageContext(packageName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            return new PluginModule(plugin.getClassLoader(), version);
        } catch (PackageManager.NameNotFoundException e) {
            AdLog.error(TAG, "getModule " + key.name, e);
            return null;
        }
    }

    public static class ModuleKey {
        final String name;

        public ModuleKey(String name) {
            this.name = name;
        }
    }
}
