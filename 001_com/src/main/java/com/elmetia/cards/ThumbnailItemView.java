/*
 * Draws one feed model as a small tile: the cover from model.url through a large-cache loader, the
 * creator avatar through a small-cache loader, and the content text as the label. Tapping the
 * avatar clears HorizontalListView's scrolling flag, then dispatches code 1001 with the creator.
 * release() drops the model, both loaders and the container.
 */
package com.elmetia.cards;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ItemModel;
import com.elmetia.core.ListItem;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.imageloader.ImageLoaderProvider;
import com.elmetia.model.FeedModel;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.ImageLoader;
import com.elmetia.widget.HorizontalListView;

/**
 * @class ThumbnailItemView
 * @brief Thumbnail item view
 */
public class ThumbnailItemView extends ListItem {
	private int itemWidth;
	private FeedModel model;
	private ViewGroup container;
	private ImageLoader avatarLoader;
	private ImageLoader imageLoader;

	static class ThumbnailViewHolder {
		public ImageView cover;
		public ImageView avatar;
		public TextView nameText;
	}

	public ThumbnailItemView(FeedModel model, ActionListener listener, ViewGroup container) {
		setActionListener(listener);
		this.model = model;
		this.container = container;
		// Splits the container width, minus 16 px, into three. Example: a width of 316 gives
		// (316-16)/3 = 100.
		this.itemWidth = (container.getWidth() - 16) / 3;
		
		ImageLoaderProvider.getInstance();
		avatarLoader = new ImageLoader(this, ImageLoaderProvider.getSmallCache());
		avatarLoader.setPlaceholderResId(ResourceIds.DrawableIds.avatar_default);

		ImageLoaderProvider.getInstance();
		// The cover loader uses the large cache and gets no placeholder, unlike the avatar loader.
		imageLoader = new ImageLoader(this, ImageLoaderProvider.getLargeCache());
	}

	private void bindClick(final ThumbnailViewHolder holder) {
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The static scrolling flag is cleared before dispatching, so it is already false
				// when the action runs.
				HorizontalListView.setScrolling(false);
				dispatchAction(1001, model.creator);
			}
		});

	}

	/**
	 * model.creator must not be null, because its avatar URL is read without a check.
	 */
	private void bindData(final ThumbnailViewHolder holder, boolean isScrolling) {
		// A null model skips binding. A null or empty cover URL leaves the cover view unchanged.
		if (model != null) {
			if(model.url != null && !"".equals(model.url))
				imageLoader.displayImage(ImageLoader.resizeUrl(model.url, 240, 240), holder.cover, !isScrolling);
			
			if (!TextUtils.isEmpty(model.creator.headUrl))
				avatarLoader.displayImage(ImageLoader.resizeUrl(model.creator.headUrl, 60, 60), holder.avatar, !isScrolling);
			else
				holder.avatar.setImageResource(ResourceIds.DrawableIds.avatar_default);
			holder.nameText.setText(model.content);
		}
	}

	@Override
	public View getView(View convertView, boolean isScrolling) {
		ThumbnailViewHolder holder;
		if (convertView == null) {
			// The container supplies layout params, but false keeps the new row detached from it.
			convertView = LayoutInflater.from(AppContext.getContext()).inflate(ResourceIds.LayoutRes.thumbnail_item, container,false);
			holder = new ThumbnailViewHolder();
			holder.cover = (ImageView) convertView.findViewById(ResourceIds.IdRes.thumbnail_cover);
			holder.avatar = (ImageView) convertView.findViewById(ResourceIds.IdRes.thumbnail_avatar);
			holder.nameText = (TextView) convertView.findViewById(ResourceIds.IdRes.thumbnail_name);
			convertView.setTag(holder);
		} else {
			holder = (ThumbnailViewHolder) convertView.getTag();
		}
		// Data is bound before the click handler, and both run on every getView, whether the row
		// is new or reused.
		bindData(holder, isScrolling);
		bindClick(holder);
		
		return convertView;
	}

	@Override
	public ItemModel getModel() {
		return this.model;
	}
	@Override
	public void release() {
		// The model, both loaders and the container reference are all cleared before the base
		// class releases.
		this.model = null;
		if (avatarLoader != null) {
			avatarLoader.release();
			avatarLoader = null;
		}
		if (imageLoader != null) {
			imageLoader.release();
			imageLoader = null;
		}
		container = null;
		super.release();
	}
}
