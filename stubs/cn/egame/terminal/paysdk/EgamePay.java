package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the China Telecom pay SDK (not available here): a pay is answered at once as
 * cancelled by the user, so nothing is ever paid.
 */
public class EgamePay {
    private static final String TAG = "EgamePay";

    public static void init(Activity activity) {
        Log.i(TAG, "init");
    }

    public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
        Log.i(TAG, "pay " + params.get("toolsAlias") + " -> cancel");
        listener.payCancel(params);
    }
}
