/*
 * Sends one analytics event per handled notice, keyed by the notice's message id, through one
 * lazily created tracker that all callers share.
 */
package com.elmetia.tracker;

import com.elmetia.analytics.Analytics;
import com.elmetia.core.AppContext;
import com.elmetia.model.NotificationModel;

import java.util.HashMap;

/**
 * Reports which pushed notices the user acted on.
 */
public class NoticeTracker {

	private static NoticeTracker instance;

	/**
	 * Synchronized so that two threads asking at once cannot each create an instance.
	 */
	public static synchronized NoticeTracker getInstance() {
		if (instance == null) {
			instance = new NoticeTracker();
		}
		return instance;
	}

	public void markHandled(NotificationModel notice) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("msg_id", notice.msgId);
		Analytics.track(AppContext.getContext(), "elmetia_notice_handled", params);
	}
}
