package com.elmetia.core.tabbar;

import android.app.Activity;

import com.elmetia.core.CoreSettings;

/**
 * Builds the community panel over an activity and shows its first tab.
 */
public final class PanelLauncher {

	private PanelLauncher() {
	}

	public static CommunityPanel open(Activity activity, PanelCallback callback) {
		CommunityPanel panel = new CommunityPanel(activity);
		panel.setCallback(callback);
		// homepageEnabled is read once here, so changing it later does not switch the open panel's
		// tab.
		panel.switchTab(CoreSettings.homepageEnabled ? 1000 : 1004);
		return panel;
	}
}
