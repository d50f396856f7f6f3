package com.xiaomi.ad.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.ad.common.api.IAdService;

/**
 * Stand-in for the system ad service (com.miui.systemAdSolution/com.xiaomi.ad.server.AdService,
 * not available here) that RemoteAdServer binds: it answers through the ad server stand-in.
 */
public class AdService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        final AdServer server = AdServer.getInstance(this);
        return new IAdService.Stub() {
            @Override
            public String getAd(String request) throws RemoteException {
                try {
                    return server.getAd(request);
                } catch (Exception e) {
                    throw new RemoteException(e.toString());
                }
            }

            @Override
            public String getSplashConfig(String packageName) throws RemoteException {
                try {
                    return server.getSplashConfig(packageName);
                } catch (Exception e) {
                    throw new RemoteException(e.toString());
                }
            }
        };
    }
}
