/*
 * Chooses the ad backend, either the bound system service or the locally loaded plugin. A version
 * of 0 marks a backend as unusable.
 */
package com.xiaomi.ad.internal.connection;

import android.content.Context;

import com.xiaomi.ad.internal.common.util.AppUtils;

public abstract class AdServerFactory {
    private static final int timeoutMillis = 3000;
    private static boolean remoteEnabled = true;

    /**
     * Remote wins only with a strictly higher version. On a tie, local is used if its version is
     * above 0. When local reports 0, the call blocks up to three seconds for the service. For
     * example, remote 2 and local 3 gives local; an unbound remote and local 0 waits, then gives
     * remote if it connected with a version above 0, otherwise local anyway.
     */
    public static AdServer createServer(Context context, int timeout) {
        AppUtils.init();
        final LocalAdServer local = new LocalAdServer(context);

        // Prefer whichever of the system service and the local plugin has the higher version
        if (remoteEnabled) {
            final RemoteAdServer remote = RemoteAdServer.getInstance(context);
            if (remote.isConnected()) {
                if (remote.getVersion() > local.getVersion()) {
                    return remote;
                } else {
                    if (local.getVersion() > 0) {
                        return local;
                    } else {
                        remote.waitForConnection();
                        if (remote.isConnected() && remote.getVersion() > 0) {
                            return remote;
                        }
                    }
                }
            } else {
                if (local.getVersion() > 0) {
                    return local;
                } else {
                    remote.waitForConnection();
                    if (remote.isConnected() && remote.getVersion() > 0) {
                        return remote;
                    }
                }
            }
        }

        return local;
    }

    public static AdServer getServer(Context context) {
        return createServer(context, timeoutMillis);
    }

    /**
     * When false, createServer returns the local server without touching the remote one.
     */
    public static void setRemoteEnabled(boolean enable) {
        remoteEnabled = enable;
    }
}
