/*
 * Runs one ad request in the background and reports the outcome to an AdCallback. connect hands an
 * AdTask to a thread pool. The task picks a server, requests the ad, and passes the response to
 * handleResponse, which turns it into ad JSON or an AdError. Callbacks therefore run on a pool
 * thread, not on the caller's thread.
 */
package com.xiaomi.ad.internal.connection;

import android.content.Context;

import com.xiaomi.ad.common.api.AdRequest;
import com.xiaomi.ad.common.api.AdResponse;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.internal.common.util.AdLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdConnection {
    private final static String TAG = "Connection";
    AdRequest mAdRequest;
    Context mContext;
    private ExecutorService executor = Executors.newCachedThreadPool();
    private AdCallback callback;
    private Runnable task = new AdTask(this);

    public AdConnection(Context context, AdRequest adRequest, AdCallback callback) {
        mAdRequest = adRequest;
        this.callback = callback;
        mContext = context;
    }

    public void connect() {
        executor.execute(task);
    }

    /**
     * Success needs a non-null response with data and a successful status. A failed response maps
     * its status to an error, and a null one gives ERROR_UNKNOWN.
     */
    final void handleResponse(AdResponse ar) {
        AdLog.debug(TAG, "handleAdResponse ");
        if (ar != null && ar.mData != null && ar.isSuccessful()) {
            onAdInfo(ar.mData.toJson().toString());
        } else {
            if (ar != null) {
                onError(AdError.valueOf(ar.mStatus));
            } else {
                onError(AdError.ERROR_UNKNOWN);
            }
        }
    }

    final void onError(AdError error) {
        if (callback != null) {
            callback.onAdError(error);
        }
    }

    private void onAdInfo(String info) {
        if (callback != null) {
            callback.onAdInfo(info);
        }
    }
}
