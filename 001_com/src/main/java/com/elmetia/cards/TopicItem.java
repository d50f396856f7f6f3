/*
 * Binds a topic slide: the cover image through a large-cache loader, the creator's avatar through
 * a second avatar loader, and the text. Views are inflated only when the recycled one is not a
 * slide, and fresh ones are sized to fill the gallery. A tap on the avatar sends action 1001 with
 * the creator. release drops the model and the avatar loader before the base release.
 */
package com.elmetia.cards;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ItemModel;
import com.elmetia.core.ListItem;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.imageloader.ImageLoaderProvider;
import com.elmetia.model.FeedModel;
import com.elmetia.res.R;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.ImageLoader;

/**
 * A topic slide of the hot page's gallery: the cover image with the author's avatar and the text.
 * A tap on the avatar sends action 1001 with the author; the gallery's item click opens the topic.
 */
public class TopicItem extends ListItem {
	private FeedModel model;
	/**
	 * A second loader just for the avatar, separate from the cover's imageLoader and released on
	 * its own.
	 */
	private ImageLoader avatarLoader;

	public TopicItem(FeedModel model, ActionListener listener) {
		setActionListener(listener);
		this.model = model;
		imageLoader = new ImageLoader(this, ImageLoaderProvider.getLargeCache());
		imageLoader.setPlaceholderResId(ResourceIds.DrawableIds.defaultImage);
		avatarLoader = ImageLoader.forAvatars(this);
	}

	@Override
	public View getView(View convertView, boolean scrolling) {
		if (convertView == null || convertView.findViewById(R.id.slide_cover) == null) {
			convertView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.card_topic_slide, null);
			// Only a freshly inflated slide gets the full-size gallery layout params; a recycled
			// slide keeps its own.
			convertView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (model == null) {
			return convertView;
		}
		ImageView cover = (ImageView) convertView.findViewById(R.id.slide_cover);
		if (!TextUtils.isEmpty(model.url)) {
			imageLoader.displayImage(model.url, cover, !scrolling);
		} else {
			cover.setImageResource(ResourceIds.DrawableIds.defaultImage);
		}
		ImageView avatar = (ImageView) convertView.findViewById(R.id.slide_avatar);
		// A topic with no creator passes a null URL to displayAvatar.
		avatarLoader.displayAvatar(model.creator != null ? model.creator.headUrl : null, avatar, !scrolling);
		// Each bind sets a new listener, replacing the one from the view's previous topic.
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked again at tap time because release may have nulled the model after the
				// view was bound.
				if (model != null && model.creator != null) {
					dispatchAction(1001, model.creator);
				}
			}
		});
		((TextView) convertView.findViewById(R.id.slide_text)).setText(model.content);
		return convertView;
	}

	@Override
	public ItemModel getModel() {
		return model;
	}

	@Override
	public void release() {
		// The avatar loader is released here and set to null, so a second release skips it.
		model = null;
		if (avatarLoader != null) {
			avatarLoader.release();
			avatarLoader = null;
		}
		super.release();
	}
}
