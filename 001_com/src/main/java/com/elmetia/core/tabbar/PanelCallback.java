package com.elmetia.core.tabbar;

import android.content.Context;
import android.view.View;

/**
 * The window that holds a CommunityPanel: told to show its view, and that it was closed.
 */
public interface PanelCallback {
	/**
	 * Receives the panel's root view to add to the window.
	 */
	void onAttach(View panelView);

	/**
	 * The panel has closed; drop its views.
	 */
	void onClose(Context context);
}
