/*
 * Talks to an ad service in another app through a bound IAdService. The single instance checks
 * once whether the service component exists, then binds. Binding is asynchronous, so service stays
 * null until RemoteServiceConnection sets it and wakes any thread in waitForConnection. Each
 * request asks for a bind again and returns null if no service is connected yet.
 */
package com.xiaomi.ad.internal.connection;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;

import com.xiaomi.ad.common.api.AdRequest;
import com.xiaomi.ad.common.api.AdResponse;
import com.xiaomi.ad.common.api.IAdService;
import com.xiaomi.ad.internal.common.util.AdLog;
import com.xiaomi.ad.internal.common.util.AppUtils;

import java.util.List;

import org.json.JSONObject;

public class RemoteAdServer extends AdServer {

    private static final String TAG = "RemoteAdServer";

    private static RemoteAdServer instance = null;
    /**
     * Shared monitor: waitForConnection waits on it and RemoteServiceConnection notifies it.
     */
    Object lock = new Object();
    Context mContext;
    /**
     * These two are volatile because the connection callback writes them while worker threads read
     * them.
     */
    volatile IAdService service = null;
    volatile int version = 0;
    /**
     * Set once in the constructor. When false, binding and waiting are skipped and isConnected
     * stays false.
     */
    private boolean available = false;
    private ServiceConnection serviceConnection = new RemoteServiceConnection(this);

    private RemoteAdServer(Context context) {
        mContext = AppUtils.getAppContext(context);
        available = checkServiceAvailable(context);
        bindService();
    }

    /**
     * Synchronized, so concurrent first calls create a single instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized RemoteAdServer getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteAdServer(context);
        }
        return instance;
    }

    @Override
    public AdResponse requestAd(AdRequest adRequest) {
        try {
            AdLog.debug(TAG, "getAd");
            // A call made before onServiceConnected has run finds service null and returns null.
            bindService();
            if (service != null) {
                String adRes = service.getAd(adRequest.toJson().toString());
                return new AdResponse(new JSONObject(adRes));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getVersion() {
        return version;
    }

    private void bindService() {
        if (available) {
            try {
                Intent intent = createServiceIntent();
                mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }
    }

    private boolean checkServiceAvailable(Context context) {
        try {
            Intent intent = createServiceIntent();
            if (context != null &&
                    context.getPackageManager() != null) {
                // Available only if at least one service resolves for the explicit component.
                List<ResolveInfo> list = context.getPackageManager().queryIntentServices(intent, 0);
                return (list != null && list.size() > 0);
            }
        } catch (Exception e) {
        }
        return false;
    }

    private Intent createServiceIntent() {
        final Intent intent = new Intent();
        intent.setClassName("com.miui.systemAdSolution", "com.xiaomi.ad.server.AdService");
        return intent;
    }

    /**
     * Blocks at most 3000 ms, and not at all when the service is unavailable or already connected.
     * A timeout returns silently, so callers recheck isConnected.
     */
    public void waitForConnection() {
        synchronized (lock) {
            if (available && service == null) {
                try {
                    lock.wait(3000);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public String getSplashConfig(String packageName) {
        try {
            bindService();
            if (service != null) {
                return service.getSplashConfig(packageName);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isConnected() {
        return available && service != null;
    }
}
