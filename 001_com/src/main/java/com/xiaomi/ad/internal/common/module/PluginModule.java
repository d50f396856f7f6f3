package com.xiaomi.ad.internal.common.module;

/**
 * A plugin's code, loaded into this process, and its version.
 */
public class PluginModule {
    private final ClassLoader mClassLoader;
    private final int mVersion;

    PluginModule(ClassLoader classLoader, int version) {
        mClassLoader = classLoader;
        mVersion = version;
    }

    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    public int getVersion() {
        return mVersion;
    }
}
