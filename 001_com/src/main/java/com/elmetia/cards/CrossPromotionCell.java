/*
 * Renders one list row for a cross-promotion model: a title, a subtitle, a main image and up to
 * five thumbnails, reusing inflated views through a tagged view holder. getView either inflates a
 * new layout and builds a holder, or reuses a convertView tagged with this holder type, then fills
 * the views from the model and attaches click handlers. The constructor sizes the thumbnail
 * loaders and click listeners from the model's thumbnail count, capped at five, and that length
 * decides how many thumbnail views are shown. Clicking the avatar or the main image records an
 * analytics event with the row and opens the model URL. Clicking a thumbnail dispatches action
 * 1001 with that thumbnail's entry.
 */
package com.elmetia.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.elmetia.analytics.Analytics;
import com.elmetia.core.AppContext;
import com.elmetia.core.ItemModel;
import com.elmetia.core.ListItem;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.imageloader.ImageLoaderProvider;
import com.elmetia.model.CrossPromotionModel;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.AppUtils;
import com.elmetia.tools.ImageLoader;
import com.elmetia.widget.PressTouchListener;

import java.util.HashMap;

/**
 * 专题Item
 * 
 * 
 */
public class CrossPromotionCell extends ListItem {

	private CrossPromotionModel model;
	/**
	 * One loader per shown thumbnail; its length is min(thumbnail count, 5), and bind and release
	 * code also read it as the shown-thumbnail count.
	 */
	private ImageLoader[] imageLoaders;
	/**
	 * Same length as imageLoaders; entry i is built lazily for thumbnail i and reused on every
	 * rebind.
	 */
	private OnClickListener[] itemClickListeners;
	/**
	 * Row position, sent to analytics when the download link is opened.
	 */
	private int row;

	public CrossPromotionCell(CrossPromotionModel model, ActionListener listener, int row) {
		this.model = model;
		this.row = row;
		setActionListener(listener);
		ImageLoaderProvider.getInstance();
		imageLoader = new ImageLoader(this, ImageLoaderProvider.getSmallCache());
		// Example: 8 thumbnails give a count of 5 and a null list gives 0; five matches the fixed
		// number of thumbnail views each holder creates.
		int count = model.thumbnails == null ? 0 : Math.min(model.thumbnails.size(), 5);
		itemClickListeners = new OnClickListener[count];
		imageLoaders = new ImageLoader[count];
		for (int i = 0; i < count; i++) {
			ImageLoaderProvider.getInstance();
			imageLoaders[i] = new ImageLoader(this, ImageLoaderProvider.getSmallCache());
		}
	}

	/**
	 * Caches one listener per position so repeated getView calls reuse it; position must be below
	 * itemClickListeners.length.
	 */
	private OnClickListener createThumbClickListener(CrossPromotionViewHolder holder, final int position) {

		if (itemClickListeners[position] == null) {
			itemClickListeners[position] = new OnClickListener() {

				@Override
				public void onClick(View v) {
					dispatchAction(1001, model.thumbnails.get(position));
				}
			};
		}
		return itemClickListeners[position];
	}

	private CrossPromotionViewHolder createHolder(View view) {
		CrossPromotionViewHolder holder = new CrossPromotionViewHolder();
		holder.root = view;
		Context context = AppContext.getContext();
		holder.title = (TextView) view.findViewById(ResourceIds.IdRes.promotionTitle);
		holder.subtitle = (TextView) view.findViewById(ResourceIds.IdRes.promotionSubtitle);
		holder.avatar = (ImageView) view.findViewById(ResourceIds.IdRes.promotionAvatar);
		holder.image = (ImageView) view.findViewById(ResourceIds.IdRes.promotionImage);
		holder.thumbContainer = (LinearLayout) view.findViewById(ResourceIds.IdRes.promotionThumbContainer);
		int thumbSize = context.getResources().getDimensionPixelSize(ResourceIds.DimenRes.thumbnailSize);
		// Always builds five thumbnail views whatever the model, so a recycled holder fits any
		// cell; bindData hides the unused ones.
		holder.thumbnails = new ImageView[5];
		LayoutParams params;
		for (int i = 0; i < 5; i++) {
			params = new LayoutParams(thumbSize, thumbSize);
			ImageView img = new ImageView(context);
			img.setBackgroundResource(ResourceIds.DrawableIds.defaultImage);
			img.setScaleType(ScaleType.CENTER_CROP);
			int margin = context.getResources().getDimensionPixelSize(ResourceIds.DimenRes.thumbnailMargin);
			params.setMargins(margin, margin, margin, margin);
			img.setLayoutParams(params);
			holder.thumbContainer.addView(img);
			holder.thumbnails[i] = img;
		}
		return holder;
	}

	private void bindListeners(CrossPromotionViewHolder holder) {
		if (holder != null) {
			holder.avatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openDownload();
				}
			});
			holder.image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openDownload();
				}

			});

			holder.avatar.setOnTouchListener(new PressTouchListener());

			// Only the first imageLoaders.length thumbnails get listeners, matching the ones
			// bindData makes visible.
			int imageCount = imageLoaders == null ? 0 : imageLoaders.length;
			for (int i = 0; i < imageCount; i++) {
				holder.thumbnails[i].setOnClickListener(createThumbClickListener(holder, i));

			}
		}
	}

	private void bindData(CrossPromotionViewHolder holder, boolean isScrolling) {
		if (model != null && holder != null) {
			holder.title.setText(model.title);
			holder.subtitle.setText(model.subtitle);
			// Skipped for a null or empty URL.
			if (model.image != null && !"".equals(model.image)) {
				// Requests a 60x60 resized URL; the last argument is the negation of isScrolling.
				imageLoader.displayImage(ImageLoader.resizeUrl(model.image, 60, 60), holder.image, !isScrolling);
			}

			int imageCount = imageLoaders == null ? 0 : imageLoaders.length;
			if (imageCount > 0) {
				holder.thumbContainer.setVisibility(View.VISIBLE);
			} else {
				holder.thumbContainer.setVisibility(View.GONE);
			}
			int i = 0;
			for (i = 0; i < imageCount; i++) {
				holder.thumbnails[i].setVisibility(View.VISIBLE);
				if (model.thumbnails.get(i) != null && !"".equals(model.thumbnails.get(i))) {
					imageLoaders[i].displayImage(ImageLoader.resizeUrl(model.thumbnails.get(i), 120, 120),
							holder.thumbnails[i], !isScrolling);
				}

			}

			// Hides the rest up to five, e.g. with 2 thumbnails indices 2 to 4, so a recycled
			// holder shows nothing from an earlier row.
			for (i = imageCount; i < 5; i++) {
				holder.thumbnails[i].setVisibility(View.GONE);
			}
		}

	}

	@Override
	public View getView(View convertView, boolean isScrolling) {
		CrossPromotionViewHolder holder = null;
		View view = null;
		// Inflates a new view when there is none to reuse or its tag belongs to another holder
		// type, so different cell types never share views.
		if (convertView == null || (convertView.getTag() != null && !CrossPromotionViewHolder.class.equals(convertView.getTag().getClass()))) {
			view = LayoutInflater.from(AppContext.getContext()).inflate(ResourceIds.LayoutRes.crossPromotionItem, null);
			holder = createHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (CrossPromotionViewHolder) view.getTag();
		}
		// Both steps run on every call because a reused view may last have shown another cell.
		bindData(holder, isScrolling);
		bindListeners(holder);
		return view;
	}

	@Override
	public ItemModel getModel() {
		return model;
	}

	@Override
	public void release() {
		// Once the model is cleared, bindData and openDownload do nothing.
		model = null;
		if (imageLoaders != null) {
			// Releases each thumbnail loader, then drops the array so later code counts zero
			// thumbnails.
			for (ImageLoader loader : imageLoaders) {
				loader.release();
			}
			imageLoaders = null;
		}
		super.release();
	}

	/**
	 * Tracks the event with download=browser and the row as a string, then opens model.url.
	 */
	public void openDownload() {
		if (model != null) {
			HashMap<String, String> section = new HashMap<String, String>();
			section.put("download", "browser");
			section.put("row", "" + row);
			Analytics.track(AppContext.getContext(), "elmetia_cross_promotion_topic", section);
			AppUtils.openUrl(model.url);
		}
	}

	/**
	 * Holds the child views found in one inflated row so rebinding avoids repeated findViewById
	 * calls.
	 */
	static class CrossPromotionViewHolder {

		View root;

		TextView title;

		TextView subtitle;

		ImageView image;

		ImageView avatar;

		LinearLayout thumbContainer;

		ImageView[] thumbnails;
	}

}
