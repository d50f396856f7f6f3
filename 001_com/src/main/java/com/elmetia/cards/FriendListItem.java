package com.elmetia.cards;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ItemModel;
import com.elmetia.core.ListItem;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.imageloader.ImageLoaderProvider;
import com.elmetia.model.UserModel;
import com.elmetia.res.R;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.ImageLoader;

/**
 * A player who can be invited: the tick sends action 0 (ticked) or 1 (unticked) with this item,
 * the avatar sends action 2 with the user. Action 1 handed back through updateState marks the
 * player as invited. With rowToggles a tap anywhere on the row flips the tick.
 */
public class FriendListItem extends ListItem {
	public UserModel user;
	private boolean rowToggles;
	private boolean selected;
	private boolean invited;

	public FriendListItem(ActionListener listener, UserModel user, boolean rowToggles) {
		setActionListener(listener);
		this.user = user;
		this.rowToggles = rowToggles;
		imageLoader = new ImageLoader(this, ImageLoaderProvider.getSmallCache());
		imageLoader.setPlaceholderResId(ResourceIds.DrawableIds.defaultAvatar);
	}

	@Override
	public View getView(View convertView, boolean scrolling) {
		if (convertView == null || convertView.findViewById(R.id.row_name) == null) {
			convertView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.card_user_row, null);
		}
		if (user == null) {
			return convertView;
		}
		ImageView avatar = (ImageView) convertView.findViewById(R.id.row_avatar);
		if (!TextUtils.isEmpty(user.headUrl)) {
			imageLoader.displayImage(ImageLoader.resizeUrl(user.headUrl, 60, 60), avatar, !scrolling);
		} else {
			avatar.setImageResource(ResourceIds.DrawableIds.defaultAvatar);
		}
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchAction(2, user);
			}
		});
		((TextView) convertView.findViewById(R.id.row_name)).setText(user.nickname);
		convertView.findViewById(R.id.row_subtitle).setVisibility(View.GONE);
		final CheckBox check = (CheckBox) convertView.findViewById(R.id.row_check);
		TextView action = (TextView) convertView.findViewById(R.id.row_action);
		if (invited) {
			check.setVisibility(View.GONE);
			action.setVisibility(View.VISIBLE);
			action.setEnabled(false);
			action.setText(ResourceIds.StringRes.requestSent);
			convertView.setOnClickListener(null);
			return convertView;
		}
		action.setVisibility(View.GONE);
		check.setVisibility(View.VISIBLE);
		check.setChecked(selected);
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelected(check.isChecked());
			}
		});
		if (rowToggles) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					check.setChecked(!selected);
					setSelected(!selected);
				}
			});
		} else {
			convertView.setOnClickListener(null);
		}
		return convertView;
	}

	private void setSelected(boolean value) {
		selected = value;
		dispatchAction(value ? 0 : 1, this);
	}

	@Override
	public void updateState(int actionId, int resultCode, Object data) {
		if (actionId == 1) {
			invited = true;
			selected = false;
		}
	}

	@Override
	public ItemModel getModel() {
		return user;
	}
}
