package com.elmetia.cards;

import com.elmetia.items.UserGridItem;
import com.elmetia.model.UserModel;

/**
 * An active player's tile in the hot page's strip; the strip's own item click opens the profile.
 */
public class ActiveUserItem extends UserGridItem {

	public ActiveUserItem(UserModel user) {
		// Passes null as the first argument; the strip's own item click opens the profile.
		super(null, user);
	}
}
