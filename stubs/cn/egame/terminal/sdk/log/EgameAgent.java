package cn.egame.terminal.sdk.log;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the China Telecom analytics agent (not available here): it only logs the lifecycle
 * it is told of.
 */
public class EgameAgent {
    private static final String TAG = "EgameAgent";

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }
}
