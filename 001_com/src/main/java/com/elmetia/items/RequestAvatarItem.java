package com.elmetia.items;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ItemModel;
import com.elmetia.core.ListItem;
import com.elmetia.imageloader.ImageLoaderProvider;
import com.elmetia.model.UserModel;
import com.elmetia.res.R;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.ImageLoader;

/**
 * The avatar of a player who sent a friend request, in the request banner's strip.
 */
public class RequestAvatarItem extends ListItem {
	private UserModel user;

	public RequestAvatarItem(UserModel user) {
		this.user = user;
		imageLoader = new ImageLoader(this, ImageLoaderProvider.getSmallCache());
		imageLoader.setPlaceholderResId(ResourceIds.DrawableIds.defaultAvatar);
	}

	@Override
	public View getView(View convertView, boolean scrolling) {
		if (convertView == null || convertView.getId() != R.id.avatar_image) {
			convertView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.card_avatar, null);
		}
		ImageView avatar = (ImageView) convertView;
		if (user != null && !TextUtils.isEmpty(user.headUrl)) {
			imageLoader.displayImage(ImageLoader.resizeUrl(user.headUrl, 60, 60), avatar, !scrolling);
		} else {
			avatar.setImageResource(ResourceIds.DrawableIds.defaultAvatar);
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
