package com.elmetia.items;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
 * One friend in the friend list: avatar and nickname. A tap sends action 1 with the user.
 */
public class FriendItem extends ListItem {
	private UserModel user;

	public FriendItem(ActionListener listener, UserModel user) {
		setActionListener(listener);
		this.user = user;
		imageLoader = new ImageLoader(this, ImageLoaderProvider.getSmallCache());
		imageLoader.setPlaceholderResId(ResourceIds.DrawableIds.defaultAvatar);
	}

	@Override
	public View getView(View convertView, boolean scrolling) {
		if (convertView == null || convertView.findViewById(R.id.row_name) == null) {
			convertView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.card_user_row, null);
		}
		ImageView avatar = (ImageView) convertView.findViewById(R.id.row_avatar);
		if (user == null) {
			return convertView;
		}
		if (!TextUtils.isEmpty(user.headUrl)) {
			imageLoader.displayImage(ImageLoader.resizeUrl(user.headUrl, 60, 60), avatar, !scrolling);
		} else {
			avatar.setImageResource(ResourceIds.DrawableIds.defaultAvatar);
		}
		((TextView) convertView.findViewById(R.id.row_name)).setText(user.nickname);
		convertView.findViewById(R.id.row_subtitle).setVisibility(View.GONE);
		convertView.findViewById(R.id.row_check).setVisibility(View.GONE);
		convertView.findViewById(R.id.row_action).setVisibility(View.GONE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchAction(1, user);
			}
		});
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
