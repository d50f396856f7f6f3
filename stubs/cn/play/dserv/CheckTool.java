package cn.play.dserv;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the China Telecom game service helper (not available here): it logs instead of
 * opening its screens.
 */
public class CheckTool {
    private static final String TAG = "CheckTool";

    public static void init(Activity activity) {
        Log.i(TAG, "init");
    }

    public static void more(Activity activity) {
        Log.i(TAG, "more");
    }
}
