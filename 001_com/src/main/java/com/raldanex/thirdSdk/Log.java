package com.raldanex.thirdSdk;

/**
 * Logging for the third-party SDK layer, under one tag.
 */
public final class Log {
	public static final String TAG = "thirdSdk";

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}
}
