package com.elmetia.cards;

import android.view.View;
import android.widget.CheckBox;

import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.model.UserModel;
import com.elmetia.res.R;

/**
 * A player who can be invited: the selectable UserCard, where action 1 handed back through
 * updateState marks the player as invited. With rowToggles a tap anywhere on the row flips the tick.
 */
public class FriendListItem extends UserCard {
	private boolean rowToggles;

	public FriendListItem(ActionListener listener, UserModel user, boolean rowToggles) {
		super(listener, user, false);
		this.rowToggles = rowToggles;
	}

	@Override
	public View getView(View convertView, boolean scrolling) {
		convertView = super.getView(convertView, scrolling);
		// Only a player not yet requested toggles on a row tap; a requested row has its tick
		// hidden.
		if (rowToggles && user != null && !requested) {
			final CheckBox check = (CheckBox) convertView.findViewById(R.id.row_check);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// setChecked fires no click, so the tick's own listener does not send a second
					// action; setSelected sends action 0 or 1 once.
					check.setChecked(!selected);
					setSelected(!selected);
				}
			});
		}
		return convertView;
	}
}
