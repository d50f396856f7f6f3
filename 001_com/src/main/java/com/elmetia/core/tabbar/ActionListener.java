package com.elmetia.core.tabbar;

import com.elmetia.core.ListItem;

/**
 * Host of the actions a ListItem fires from its views (avatar tap, add friend, like, ...).
 */
public interface ActionListener {

	/**
	 * item is the one that fired; actionId and data are as it passed them.
	 */
	void onItemAction(ListItem item, int actionId, Object data);
}
