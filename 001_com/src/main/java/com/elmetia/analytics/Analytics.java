package com.elmetia.analytics;

import android.content.Context;

import com.kryptanium.util.KTLog;

import java.util.Map;

/**
 * Records the community's usage events. Each event is written to the log at once.
 */
public final class Analytics {

	private static final String TAG = "Analytics";

	private Analytics() {
	}

	public static void track(Context context, String event, Map<String, String> params) {
		// Without params only the event name is logged; otherwise the map's text follows after one
		// space.
		KTLog.d(TAG, params == null ? event : event + " " + params);
	}

	/**
	 * Events are written at once, so nothing is left to send here.
	 */
	public static void flush(Context context) {
	}

	/**
	 * Logged with no params, so only the event name is written.
	 */
	public static void trackLeaderboardAccess(Context context) {
		track(context, "elmetia_leaderboard_access", null);
	}

	public static void trackNotice(Context context) {
		track(context, "elmetia_notice_show", null);
	}
}
