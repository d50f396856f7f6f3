/*
 * Receives binding events for RemoteAdServer and writes the connected service and its version
 * straight into that object's fields.
 */
package com.xiaomi.ad.internal.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.xiaomi.ad.common.api.IAdService;
import com.xiaomi.ad.internal.common.util.AdLog;
import com.xiaomi.ad.internal.common.util.AppUtils;

class RemoteServiceConnection implements ServiceConnection {
    final RemoteAdServer remote;
    RemoteServiceConnection(RemoteAdServer remote) {
        this.remote = remote;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        AdLog.debug("RemoteAdServer", "onServiceDisconnected");
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        AdLog.debug("RemoteAdServer", "onServiceConnected");
        try {
            // Both fields are set before notifyAll, so a woken waiter sees the server with its
            // version. If either step throws, no notify happens and the waiter runs until its
            // timeout.
            remote.service = IAdService.Stub.asInterface(service);
            remote.version = AppUtils.getPackageVersion(remote.mContext, "com.miui.systemAdSolution");
            // Wake up any caller blocked in waitForConnection()
            synchronized (remote.lock) {
                remote.lock.notifyAll();
            }
        } catch (Exception e) {
            AdLog.error("RemoteAdServer", "onServiceConnected", e);
        }
    }
}
