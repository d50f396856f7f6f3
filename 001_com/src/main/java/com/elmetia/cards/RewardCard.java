package com.elmetia.cards;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ItemModel;
import com.elmetia.core.ListItem;
import com.elmetia.imageloader.ImageLoaderProvider;
import com.elmetia.model.RewardItem;
import com.elmetia.res.R;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.ImageLoader;

/**
 * The avatar of a player in a notice's strip; the item's value is the avatar URL.
 */
public class RewardCard extends ListItem {
	private RewardItem item;

	public RewardCard(RewardItem item) {
		this.item = item;
		imageLoader = new ImageLoader(this, ImageLoaderProvider.getSmallCache());
		imageLoader.setPlaceholderResId(ResourceIds.DrawableIds.defaultAvatar);
	}

	@Override
	public View getView(View convertView, boolean scrolling) {
		if (convertView == null || convertView.getId() != R.id.avatar_image) {
			convertView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.card_avatar, null);
		}
		ImageView avatar = (ImageView) convertView;
		if (item != null && !TextUtils.isEmpty(item.getValue())) {
			imageLoader.displayImage(ImageLoader.resizeUrl(item.getValue(), 60, 60), avatar, !scrolling);
		} else {
			avatar.setImageResource(ResourceIds.DrawableIds.defaultAvatar);
		}
		return convertView;
	}

	@Override
	public ItemModel getModel() {
		return item;
	}

	@Override
	public void release() {
		item = null;
		super.release();
	}
}
