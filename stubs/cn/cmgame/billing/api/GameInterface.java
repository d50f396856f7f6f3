package cn.cmgame.billing.api;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the China Mobile game billing SDK (not available here): only the members the game
 * calls. A bill is answered at once with resultCode, which is 2 (failed) unless a test sets it.
 */
public class GameInterface {
    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object obj);
    }

    private static final String TAG = "GameInterface";

    /** 1 = paid, 2 = failed, other = cancelled. */
    public static int resultCode = 2;

    public static void initializeApp(Activity activity) {
        Log.i(TAG, "initializeApp");
    }

    public static void doBilling(Activity activity, boolean option, boolean isSound, String billingIndex,
            String cpParam, IPayCallback callback) {
        Log.i(TAG, "doBilling " + billingIndex + " -> " + resultCode);
        callback.onResult(resultCode, billingIndex, String.valueOf(resultCode));
    }
}
