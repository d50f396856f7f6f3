/*
 * Serves ads through a server class loaded from the "AdServer" plugin module. init fetches the
 * module from ModuleManager and calls the class's static getInstance(Context). Each request then
 * loads the class again from the module's class loader and calls a method on that instance by
 * reflection, with JSON strings going in and out. Each overridden method first calls
 * ensureInitialized, so a module missing earlier is looked up again.
 */
package com.xiaomi.ad.internal.connection;

import android.content.Context;

import com.xiaomi.ad.common.api.AdRequest;
import com.xiaomi.ad.common.api.AdResponse;
import com.xiaomi.ad.internal.common.module.ModuleManager;
import com.xiaomi.ad.internal.common.module.PluginModule;
import com.xiaomi.ad.internal.common.util.AdLog;

import org.json.JSONObject;

public class LocalAdServer extends AdServer {

    static final String TAG = "LocalAdServer";
    static final String serverClassName = "com.xiaomi.ad.server.AdServer";
    private Object serverInstance = null;
    private Context mContext;
    PluginModule module = null;

    public LocalAdServer(Context context) {
        mContext = context;
        ensureInitialized();
    }

    /**
     * Returns null when there is no module or anything fails, including a reply that is not JSON.
     * AdConnection reports a null response as ERROR_UNKNOWN.
     */
    @Override
    public AdResponse requestAd(AdRequest adRequest) {
        try {
            AdLog.debug(TAG, "getAd ");
            ensureInitialized();
            if (module == null) {
                AdLog.debug(TAG, "no ad server.");
                return null;
            }
            final ClassLoader loader = module.getClassLoader();
            final Class<?> server = loader.loadClass(serverClassName);
            // getDeclaredMethod finds only methods declared on that class itself, not inherited
            // ones.
            final java.lang.reflect.Method getAd = server.getDeclaredMethod("getAd", String.class);
            String ret = (String) getAd.invoke(serverInstance, adRequest.toJsonString());

            AdLog.debug(TAG, "getAd " + ret);
            return new AdResponse(new JSONObject(ret));
        } catch (Throwable e) {
            AdLog.error(TAG, "getAd", e);
            return null;
        }
    }

    @Override
    public String getSplashConfig(String packageName) {
        try {
            ensureInitialized();
            if (module == null) {
                AdLog.debug(TAG, "no ad server.");
                return null;
            }
            AdLog.debug(TAG, "getSplashConfig : " + packageName);
            final ClassLoader loader = module.getClassLoader();
            final Class<?> server = loader.loadClass(serverClassName);
            final java.lang.reflect.Method getSplashConfig = server.getDeclaredMethod("getSplashConfig", String.class);
            return (String) getSplashConfig.invoke(serverInstance, packageName);
        } catch (Throwable e) {
            AdLog.error(TAG, "getSplashConfig", e);
            return null;
        }
    }

    /**
     * Returns 0 when no module is loaded, which AdServerFactory treats as no usable local server.
     */
    @Override
    public int getVersion() {
        ensureInitialized();
        return ((module == null) ? 0 : module.getVersion());
    }

    private void ensureInitialized() {
        // Runs again while either part is missing, so a failed load is retried on every later
        // call.
        if (module == null || serverInstance == null) {
            init();
        }
    }

    public void init() {
        try {
            module = ModuleManager.getInstance(mContext).getModule(new ModuleManager.ModuleKey("AdServer"));

            // Without a class loader there is nothing to load, so serverInstance stays null and
            // the next call retries.
            if (module == null || module.getClassLoader() == null) {
                return;
            }
            // The ad server is loaded from the plugin module and driven through reflection
            final ClassLoader loader = module.getClassLoader();
            final Class<?> server = loader.loadClass(serverClassName);
            final java.lang.reflect.Method getInstance = server.getMethod("getInstance", Context.class);
            serverInstance = getInstance.invoke(null, mContext);
        } catch (Exception e) {
            AdLog.error(TAG, "init", e);
        }
    }
}
