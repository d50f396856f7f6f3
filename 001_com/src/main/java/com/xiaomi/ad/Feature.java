/*
 * Asks the remote ad service for this app's splash configuration and reports whether it both lists
 * the app and marks it as using the system splash. An empty package name, a failed connection, an
 * empty reply, a thrown exception or unparseable JSON each yield false.
 */
package com.xiaomi.ad;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.ad.common.pojo.SplashConfig;
import com.xiaomi.ad.exception.OnMainThreadException;
import com.xiaomi.ad.internal.connection.RemoteAdServer;

import org.json.JSONObject;

public class Feature {
    public static boolean hasSystemSplash(Context context) throws OnMainThreadException {
        // Callers must run this off the main thread, because the connection wait below may block.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new OnMainThreadException();
        }

        final String packageName = context.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        String data = "";
        try {
            RemoteAdServer remoteServer = RemoteAdServer.getInstance(context);
            remoteServer.waitForConnection();
            if (!remoteServer.isConnected()) {
                return false;
            }
            data = remoteServer.getSplashConfig(packageName);
            if (TextUtils.isEmpty(data)) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try {
            SplashConfig config = SplashConfig.valueOf(new JSONObject(data));
            // Both checks must pass against the same package name.
            return config.hasPackage(context.getPackageName()) && config.isSystemSplash(context.getPackageName());
        } catch (Exception e) {
            return false;
        }
    }
}
