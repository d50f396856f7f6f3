/*
 * Body of one ad request, run on its connection's pool thread. It gets a server, calls requestAd
 * and hands the response to the connection. Any exception is logged and reported as ERROR_UNKNOWN,
 * so the callback hears of each failure.
 */
package com.xiaomi.ad.internal.connection;

import com.xiaomi.ad.common.api.AdResponse;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.internal.common.util.AdLog;

class AdTask implements Runnable {
    final AdConnection connection;

    AdTask(AdConnection conn) {
        connection = conn;
    }

    @Override
    public void run() {
        try {
            AdLog.debug("Connection", "onAdTask");
            final AdServer server = AdServerFactory.getServer(connection.mContext);
            if (server != null) {
                AdResponse ar = server.requestAd(connection.mAdRequest);
                connection.handleResponse(ar);
            } else {
                connection.onError(AdError.ERROR_SDK_NOT_READY);
            }
        } catch (Exception e) {
            AdLog.error("Connection", "AdTask error", e);
            e.printStackTrace();
            connection.onError(AdError.ERROR_UNKNOWN);
        }
    }
}
