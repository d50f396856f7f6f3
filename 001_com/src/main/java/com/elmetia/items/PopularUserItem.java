package com.elmetia.items;

import android.view.View;
import android.widget.TextView;

import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.model.UserModel;
import com.elmetia.res.R;

/**
 * A popular player's tile with the player's rank (index + 1). A tap sends action 1 with the user.
 */
public class PopularUserItem extends UserGridItem {
	private int index;

	public PopularUserItem(ActionListener listener, UserModel user, int index) {
		super(listener, user);
		this.index = index;
	}

	@Override
	protected int getClickAction() {
		return 1;
	}

	@Override
	public View getView(View convertView, boolean scrolling) {
		// The parent binds avatar, name and click and hides the rank, so this must run before the
		// rank is shown.
		View view = super.getView(convertView, scrolling);
		TextView rank = (TextView) view.findViewById(R.id.tile_rank);
		// index is zero-based: index 0 shows rank 1.
		rank.setText(String.valueOf(index + 1));
		rank.setVisibility(View.VISIBLE);
		return view;
	}
}
