package com.elmetia.items;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ItemModel;
import com.elmetia.core.ListItem;
import com.elmetia.model.UserModel;
import com.elmetia.res.R;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.ImageLoader;

/**
 * The avatar of a player who sent a friend request, in the request banner's strip. Subclasses
 * show another model's avatar through getAvatarUrl.
 */
public class RequestAvatarItem extends ListItem {
	private ItemModel model;

	public RequestAvatarItem(UserModel user) {
		// The cast picks the protected ItemModel constructor; without it this call would name this
		// constructor again.
		this((ItemModel) user);
	}

	protected RequestAvatarItem(ItemModel model) {
		this.model = model;
		imageLoader = ImageLoader.forAvatars(this);
	}

	/** The avatar URL of the model, which is not null. */
	protected String getAvatarUrl(ItemModel model) {
		// Assumes a UserModel; a subclass with another model type must override this, or the cast
		// throws.
		return ((UserModel) model).headUrl;
	}

	@Override
	public View getView(View convertView, boolean scrolling) {
		// Reuse only a view that is the avatar image itself, since it is cast to ImageView below.
		if (convertView == null || convertView.getId() != R.id.avatar_image) {
			convertView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.card_avatar, null);
		}
		ImageView avatar = (ImageView) convertView;
		if (model != null) {
			// The last argument is false while the list scrolls.
			imageLoader.displayAvatar(getAvatarUrl(model), avatar, !scrolling);
		} else {
			// After release the model is null, so a reused row shows the default avatar.
			avatar.setImageResource(ResourceIds.DrawableIds.defaultAvatar);
		}
		return convertView;
	}

	@Override
	public ItemModel getModel() {
		return model;
	}

	@Override
	public void release() {
		model = null;
		super.release();
	}
}
