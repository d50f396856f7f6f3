/*
 * Renders one feed entry as a list row. getView inflates a row or reuses one, keeps its child
 * views in a FeedViewHolder stored as the row's tag, then bindData fills it from the FeedModel and
 * bindClick attaches handlers. Taps leave through dispatchAction: code 0 sends the creator from
 * the avatar, 1 sends the whole model from the row, and 2 sends the first image URL from playIcon.
 * Two ImageLoaders on the small cache serve the avatar and the first-image thumbnail. After
 * release() the model is null, so a later bind draws nothing.
 */
package com.elmetia.cards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ItemModel;
import com.elmetia.core.ListItem;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.imageloader.ImageLoaderProvider;
import com.elmetia.model.FeedModel;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.ImageLoader;
import com.elmetia.tools.Tools;
import com.elmetia.widget.NoClickStateImageView;
import com.elmetia.widget.PressTouchListener;

/**
 * @class FeedItemView
 * @brief feed item view
 */
@SuppressLint("ResourceAsColor")
public class FeedItemView extends ListItem {
	
	/**
	 * Caches the row's child lookups, so a recycled row skips findViewById on every bind.
	 */
	static class FeedViewHolder {
		View root;
		ImageView avatar;
		TextView titleText;
		TextView timeText;
		TextView scoreText;
		TextView badge;
		TextView subtitleText;
		ViewGroup photoContainer;
		/**
		 * These five image views are built in code by createHolder rather than found in the
		 * layout.
		 */
		ImageView[] photoViews;
		ImageView playIcon;
		LinearLayout footer;
	}

	/**
	 * Each feed item holds its own, so release() clears it for that item only.
	 */
	private String scoreFormat;
	private FeedModel model;
	private ImageLoader imageLoader;
	private ImageLoader thumbLoader;
	private View.OnClickListener clickListener;
	
	/**
	 * Each loader is tied to this item and gets its own placeholder. The count format string is
	 * read once here instead of on every bind.
	 */
	public FeedItemView(ActionListener listener, FeedModel model) {
		setActionListener(listener);
		this.model = model;

		Context con = AppContext.getContext();

		imageLoader = new ImageLoader(this, ImageLoaderProvider.getSmallCache());
		imageLoader.setPlaceholderResId(ResourceIds.DrawableIds.avatar_default);
		
		thumbLoader = new ImageLoader(this, ImageLoaderProvider.getSmallCache());
		thumbLoader.setPlaceholderResId(ResourceIds.DrawableIds.image_placeholder);

		scoreFormat = con.getString(ResourceIds.StringRes.feed_count_format);
	}

	/**
	 * Must run once per inflated view, because each call appends five more children to
	 * photoContainer.
	 */
	private FeedViewHolder createHolder(View view) {
		FeedViewHolder holder = new FeedViewHolder();
		holder.root = view;
		Context con = AppContext.getContext();
		holder.avatar = (ImageView) view.findViewById(ResourceIds.IdRes.feed_avatar);
		holder.titleText = (TextView) view.findViewById(ResourceIds.IdRes.feed_nickname);
		holder.timeText = (TextView) view.findViewById(ResourceIds.IdRes.feed_time);
		holder.scoreText = (TextView) view.findViewById(ResourceIds.IdRes.feed_counts);
		holder.badge = (TextView) view.findViewById(ResourceIds.IdRes.feed_badge);
		holder.subtitleText = (TextView) view.findViewById(ResourceIds.IdRes.feed_content);
		holder.photoContainer = (ViewGroup) view.findViewById(ResourceIds.IdRes.feed_photos);
		holder.playIcon = (ImageView) view.findViewById(ResourceIds.IdRes.feed_image);
		holder.footer = (LinearLayout) view.findViewById(ResourceIds.IdRes.feed_footer);

		LinearLayout.LayoutParams params = null;
		// The same pixel size is used for width and height, so every photo cell is square.
		int itemWidth = con.getResources().getDimensionPixelSize(ResourceIds.DimenRes.feed_photo_size);
		holder.photoViews = new ImageView[5];
		for (int i = 0; i < 5; i++) {
			params = new LinearLayout.LayoutParams(itemWidth, itemWidth);
			NoClickStateImageView child = new NoClickStateImageView(con);
			child.setBackgroundResource(ResourceIds.DrawableIds.image_placeholder);
			child.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// One margin value is applied to all four sides of each cell.
			int margin = con.getResources().getDimensionPixelSize(ResourceIds.DimenRes.feed_photo_margin);
			params.setMargins(margin, margin, margin, margin);
			child.setLayoutParams(params);
			holder.photoContainer.addView(child);
			holder.photoViews[i] = child;
		}
		return holder;
	}

	/**
	 * The avatar listener reads the model field when it is tapped, not when it is bound. The row
	 * listener is the single instance from getClickListener, so rebinding does not create a new
	 * one.
	 */
	private void bindClick(FeedViewHolder holder) {
		if (holder != null) {
			holder.avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dispatchAction(0, model.creator);
				}
			});
			holder.root.setOnClickListener(getClickListener());

			holder.root.setOnTouchListener(new PressTouchListener());
		}
	}

	@SuppressLint("ResourceAsColor")
	private void bindData(FeedViewHolder holder, boolean isScrolling) {
		// A null model (for example after release) or a null holder skips the whole bind.
		if ((model != null) && (holder != null)) {
			Context con = AppContext.getContext();
			// The topped flag chooses both the badge visibility and which footer background is
			// drawn.
			if (!model.topped) {
				holder.badge.setVisibility(View.GONE);
				holder.footer.setBackgroundDrawable(con.getResources().getDrawable(ResourceIds.DrawableIds.feed_footer_background));
			} else {
				holder.badge.setVisibility(View.VISIBLE);
				holder.footer.setBackgroundDrawable(con.getResources().getDrawable(ResourceIds.DrawableIds.feed_footer_background_featured));
			}
			holder.footer.setOnTouchListener(new PressTouchListener());

			// createTime is scaled by 1000L, so the multiplication runs in long arithmetic before
			// formatting.
			holder.timeText.setText(Tools.formatTime(con, model.createTime * 1000L) + "");
			// Arguments go in the order like count, then reply count, to match the two slots of
			// scoreFormat.
			holder.scoreText.setText(String.format(scoreFormat, model.likeCount, model.replyCount));
			holder.subtitleText.setText(model.content);

			if (model.creator != null) {
				holder.titleText.setText(model.creator.nickname);
				// A null or empty headUrl shows the default avatar instead of loading. The last
				// argument is !isScrolling, so it is false while the list scrolls.
				if (!TextUtils.isEmpty(model.creator.headUrl))
					imageLoader.displayImage(ImageLoader.resizeUrl(model.creator.headUrl, 60, 60), holder.avatar, !isScrolling);
				else
					holder.avatar.setImageResource(ResourceIds.DrawableIds.avatar_default);
			} else {
				holder.titleText.setText("");
				holder.avatar.setImageResource(ResourceIds.DrawableIds.avatar_default);
			}

			// A null image list counts as zero images.
			int photoCount = model.images == null ? 0 : model.images.size();
			// The grid container is hidden on every bind, and only the first image is shown,
			// through playIcon.
			holder.photoContainer.setVisibility(View.GONE);

			// The click handler sends images.get(0) with code 2, so it is attached only when at
			// least one image exists.
			if (photoCount > 0) {
				holder.playIcon.setVisibility(View.VISIBLE);
				holder.playIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dispatchAction(2, model.images.get(0));
					}
				});
			} else {
				holder.playIcon.setVisibility(View.GONE);
			}

			if (photoCount > 0) {
				// A null or empty first URL gets the placeholder. Otherwise a 120x120 resized URL
				// is loaded.
				if (model.images.get(0) != null && !"".equals(model.images.get(0)))
					thumbLoader.displayImage(ImageLoader.resizeUrl(model.images.get(0), 120, 120), holder.playIcon, !isScrolling);
				else
					holder.playIcon.setImageResource(ResourceIds.DrawableIds.image_placeholder);
			}
			
			
			// Hides the cells from index photoCount up. With 2 images, indices 2 to 4 are hidden.
			// With 5 or more, the loop does not run.
			for (int i = photoCount; i < 5; i++) {
				holder.photoViews[i].setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Created lazily, once per item, and reused across binds. It dispatches code 1 with the whole
	 * model.
	 */
	private View.OnClickListener getClickListener(){
		if (clickListener == null) {
			clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dispatchAction(1, model);
				}
			};
		}
		return clickListener;
	}
	
	@Override
	public View getView(View convertView, boolean isScrolling) {
		FeedViewHolder holder;
		 // Inflates a fresh row when there is none or when its tag belongs to another holder
		 // class. A row with a null tag takes the else branch and yields a null holder, which
		 // bindData and bindClick both skip.
		 if (convertView == null || (convertView.getTag() != null && !FeedViewHolder.class.equals(convertView.getTag().getClass()))) {
			convertView = LayoutInflater.from(AppContext.getContext()).inflate(ResourceIds.LayoutRes.feed_item, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FeedViewHolder) convertView.getTag();
		}
		bindData(holder, isScrolling);
		bindClick(holder);
		return convertView;
	}

	@Override
	public ItemModel getModel() {
		return this.model;
	}

	/**
	 * Drops the model and releases both loaders before the base class releases. Each loader is
	 * null-checked, so calling this twice does no harm.
	 */
	@Override
	public void release() {
		this.model = null;
		if (imageLoader != null) {
			imageLoader.release();
			imageLoader = null;
		}
		if (thumbLoader != null) {
			thumbLoader.release();
			thumbLoader = null;
		}
		scoreFormat = null;
		super.release();
	}
}
