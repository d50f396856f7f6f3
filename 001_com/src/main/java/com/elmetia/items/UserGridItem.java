/*
 * Binds one UserModel to a tile view, loading its avatar through an avatar image loader made in
 * the constructor. A tap on the tile goes to the action listener with the id from getClickAction,
 * so a subclass can change the action by overriding only that method.
 */
package com.elmetia.items;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ItemModel;
import com.elmetia.core.ListItem;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.model.UserModel;
import com.elmetia.res.R;
import com.elmetia.tools.ImageLoader;

/**
 * A player tile in a grid or strip: avatar over nickname. A tap sends action 0 with the user.
 */
public class UserGridItem extends ListItem {
	protected UserModel user;

	public UserGridItem(ActionListener listener, UserModel user) {
		setActionListener(listener);
		this.user = user;
		imageLoader = ImageLoader.forAvatars(this);
	}

	/** The action id a tap sends. */
	protected int getClickAction() {
		return 0;
	}

	@Override
	public View getView(View convertView, boolean scrolling) {
		// A recycled view without tile_label comes from another layout and is replaced.
		if (convertView == null || convertView.findViewById(R.id.tile_label) == null) {
			convertView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.card_tile, null);
		}
		// After release the user is null, so the tile is returned unbound.
		if (user == null) {
			return convertView;
		}
		imageLoader.displayAvatar(user.headUrl, (ImageView) convertView.findViewById(R.id.tile_image), !scrolling);
		((TextView) convertView.findViewById(R.id.tile_label)).setText(user.nickname);
		// The rank is hidden here because PopularUserItem shows it after calling this method;
		// otherwise a reused tile would keep an old rank.
		convertView.findViewById(R.id.tile_rank).setVisibility(View.GONE);
		if (getListener() != null) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dispatchAction(getClickAction(), user);
				}
			});
		}
		return convertView;
	}

	@Override
	public ItemModel getModel() {
		return user;
	}

	@Override
	public void release() {
		user = null;
		super.release();
	}
}
