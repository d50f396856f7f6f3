package com.elmetia.core;

import com.elmetia.open.KTRewardItem;

import java.util.ArrayList;

/**
 * Keeps the rewards and deeplinks the user received from the message box, which clears them; a
 * deeplink is opened as the notice popup opens it.
 */
public class NotificationManager {

	public static final ArrayList<KTRewardItem> rewardCache = new ArrayList<KTRewardItem>();
	public static final ArrayList<String> noticeCache = new ArrayList<String>();

	private static NotificationManager instance;

	public static synchronized NotificationManager getInstance() {
		if (instance == null) {
			instance = new NotificationManager();
		}
		return instance;
	}

	public void onRewardsReceived(ArrayList<KTRewardItem> rewards) {
		// Appended in arrival order, with no duplicate check; only the message box clears it.
		rewardCache.addAll(rewards);
	}

	public void handleNoticeContent(String content) {
		// Cached before opening, so the content is kept even when no app handles the link. Opening
		// also dismisses the community.
		noticeCache.add(content);
		CoreManager.getInstance().openDeeplink(content);
	}
}
