package com.unicom.dcLoader;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the China Unicom pay SDK (not available here): a pay is answered at once as failed
 * (resultCode 2), so nothing is ever paid.
 */
public class Utils {
    public interface UnipayPayResultListener {
        void PayResult(String payCode, int resultCode, int flag, String message);
    }

    private static final String TAG = "UnicomUtils";
    private static Utils s_instance = null;

    public static synchronized Utils getInstances() {
        if (s_instance == null) {
            s_instance = new Utils();
        }
        return s_instance;
    }

    public void pay(Activity activity, String payCode, UnipayPayResultListener listener) {
        Log.i(TAG, "pay " + payCode + " -> failed");
        listener.PayResult(payCode, 2, 0, "not paid");
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }
}
