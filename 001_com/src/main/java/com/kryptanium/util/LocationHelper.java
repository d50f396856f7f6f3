package com.kryptanium.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A timer for a location request: start() reports onLocationStart, and unless stop() comes first,
 * onLocationTimeout fires on the main thread after the given seconds times the given rounds.
 */
public class LocationHelper {
    public interface LocationCallback {
        void onLocationStart(LocationHelper helper);

        void onLocationTimeout(LocationHelper helper);

        void onLocationError(LocationHelper helper, int errorCode);
    }

    private final long timeoutMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationCallback callback;
    private boolean running;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // Cleared before the callback, so isRunning is already false inside onLocationTimeout.
            running = false;
            if (callback != null) {
                callback.onLocationTimeout(LocationHelper.this);
            }
        }
    };

    public LocationHelper(int timeoutSeconds, int rounds) {
        // 1000L makes the product long, so large values do not overflow int. For example, 10 s and
        // 3 rounds give 30000 ms.
        this.timeoutMillis = timeoutSeconds * 1000L * rounds;
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    public void start() {
        // onLocationStart runs synchronously, before the timer is posted.
        running = true;
        if (callback != null) {
            callback.onLocationStart(this);
        }
        handler.postDelayed(timeout, timeoutMillis);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(timeout);
    }

    public boolean isRunning() {
        return running;
    }
}
