package com.elmetia.items;

import android.view.View;

import com.elmetia.cards.UserCard;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.model.UserModel;

/**
 * One friend in the friend list: the plain UserCard row, whose avatar passes taps to the row. A
 * tap sends action 1 with the user.
 */
public class FriendItem extends UserCard {

	public FriendItem(ActionListener listener, UserModel user) {
		super(listener, user);
	}

	@Override
	public View getView(View convertView, boolean scrolling) {
		// Uses the plain UserCard binding, with no extra views of its own.
		return bindPlain(convertView, scrolling);
	}

	@Override
	public void release() {
		// Drops the user before the card's own release runs.
		user = null;
		super.release();
	}
}
