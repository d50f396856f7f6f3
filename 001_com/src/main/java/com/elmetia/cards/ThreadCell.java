/*
 * Renders one reply-to-thread row: the reply author, the thread title, an optional label, a reply
 * container, a new-item badge and up to five thumbnails from the thread. getView inflates the row
 * layout unless the given view can be reused, then binds data and then listeners. The constructor
 * sizes the per-thumbnail loaders and listeners from the thread's thumbnail list, capped at five,
 * and that length decides how many thumbnail views are shown and clickable. Clicking the row
 * dispatches action 1 with the reply. Clicking a thumbnail opens that image through
 * CoreUtils.openImage.
 */
package com.elmetia.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.CoreFeatures;
import com.elmetia.core.ItemModel;
import com.elmetia.core.ListItem;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.imageloader.ImageLoaderProvider;
import com.elmetia.model.ThreadModel;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.ImageLoader;
import com.elmetia.widget.NoClickStateImageView;

/**
 * thread 绘制
 * 
 */
public class ThreadCell extends ListItem {

	private ThreadModel model;

	private View.OnClickListener rootClickListener;

	/**
	 * Null when the model has no thread or no thumbnail list; otherwise its length is min(size,
	 * 5), and bind code uses it as the shown count.
	 */
	private ImageLoader[] thumbLoaders;

	/**
	 * Same length as thumbLoaders; entries are created lazily per position.
	 */
	private View.OnClickListener[] thumbClickListeners;

	/**
	 * Reference time; the badge shows when model.reply.time is later than it.
	 */
	private long timestamp;
	
	/**
	 * When false, bindData does not touch the badge visibility.
	 */
	private boolean showBadge;

	public ThreadCell(ThreadModel model, ActionListener listener, long timestamp, boolean showBadge) {
		this.timestamp = timestamp;
		this.showBadge = showBadge;
		this.model = model;
		setActionListener(listener);
		ImageLoaderProvider.getInstance();
		imageLoader = new ImageLoader(this, ImageLoaderProvider.getSmallCache());
		imageLoader.setPlaceholderResId(ResourceIds.DrawableIds.defaultAvatar);
		// Without a thread or thumbnail list both arrays stay null, which later code reads as zero
		// thumbnails.
		if (model.thread != null && model.thread.thumbnails != null) {
			// Example: 3 thumbnails give 3 loaders; 9 give 5.
			int count = Math.min(model.thread.thumbnails.size(), 5);
			thumbLoaders = new ImageLoader[count];
			thumbClickListeners = new OnClickListener[count];
			for (int i = 0; i < count; i++) {
				ImageLoaderProvider.getInstance();
				thumbLoaders[i] = new ImageLoader(this, ImageLoaderProvider.getSmallCache());
			}
		}
	}

	/**
	 * Called only for positions below thumbLoaders.length, which equals
	 * thumbClickListeners.length, so the index stays in range.
	 */
	private OnClickListener createThumbClickListener(ThreadViewHolder holder, final int position) {
		if (thumbClickListeners[position] == null) {
			thumbClickListeners[position] = new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the raw thumbnail entry, not the 60x60 resized URL used for display.
					CoreUtils.openImage(null, null, model.thread.thumbnails.get(position));
				}
			};
		}
		return thumbClickListeners[position];
	}

	private ThreadViewHolder createHolder(View view) {
		ThreadViewHolder holder = new ThreadViewHolder();
		holder.root = view;
		Context context = AppContext.getContext();
		holder.container = (LinearLayout) view.findViewById(ResourceIds.IdRes.threadReplyContainer);
		holder.badge = (ImageView) view.findViewById(ResourceIds.IdRes.newBadge);
		holder.icon = (ImageView) view.findViewById(ResourceIds.IdRes.threadIcon);
		holder.title = (TextView) view.findViewById(ResourceIds.IdRes.threadAuthor);
		holder.subtitle = (TextView) view.findViewById(ResourceIds.IdRes.threadTitle);
		holder.label = (TextView) view.findViewById(ResourceIds.IdRes.threadLabel);
		holder.thumbContainer = (ViewGroup) view.findViewById(ResourceIds.IdRes.threadThumbContainer);
		int thumbSize = context.getResources().getDimensionPixelSize(ResourceIds.DimenRes.thumbnailSize);
		// Builds five views per holder whatever the model, so a recycled holder can serve any
		// thread; each view fills its parent and stretches its image with FIT_XY.
		holder.thumbnails = new ImageView[5];
		LayoutParams params;
		for (int i = 0; i < 5; i++) {
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			NoClickStateImageView img = new NoClickStateImageView(context);
			img.setBackgroundResource(ResourceIds.DrawableIds.defaultImage);
			int margin = context.getResources().getDimensionPixelSize(ResourceIds.DimenRes.thumbnailMargin);
			img.setLayoutParams(params);
			img.setScaleType(ScaleType.FIT_XY);
			holder.thumbContainer.addView(img);
			holder.thumbnails[i] = img;
		}
		return holder;
	}

	private void bindListeners(ThreadViewHolder holder) {
		// Zero when there are no thumbnails, so only the root listener is set.
		int thumbCount = thumbLoaders == null ? 0 : thumbLoaders.length;
		for (int i = 0; i < thumbCount; i++) {
			holder.thumbnails[i].setOnClickListener(createThumbClickListener(holder, i));
		}
		holder.root.setOnClickListener(createRootClickListener());
	}

	private void bindData(ThreadViewHolder holder, boolean isScrolling) {
		if (model != null) {
			// model.reply is read without a null check, so every bound model needs a reply.
			holder.title.setText(model.reply.author);
			if (model.thread != null) {
				holder.subtitle.setText(model.thread.title);
				// Any non-null label shows the same fixed string resource; the label's own value
				// is not displayed.
				if (model.thread.label == null) {
					holder.label.setVisibility(View.GONE);
				} else {
					String threadLabel = AppContext.getContext().getString(ResourceIds.StringRes.threadLabelText);
					holder.label.setText(threadLabel);
					holder.label.setVisibility(View.VISIBLE);
				}

			}

			// The reply container shows only for a positive reply count.
			if (model.reply.replyCount > 0) {
				holder.container.setVisibility(View.VISIBLE);
			} else {
				holder.container.setVisibility(View.GONE);
			}
			if (showBadge) {
				if (CoreFeatures.isEnabled(8)) {
					// Example: reply.time 1200 and timestamp 1000 give 200 > 0, so the badge
					// shows; with feature 8 off it stays hidden.
					boolean hasNew = model.reply.time - timestamp > 0;
					holder.badge.setVisibility(hasNew ? View.VISIBLE : View.GONE);
				} else {
					holder.badge.setVisibility(View.GONE);
				}
			}
			int thumbCount = thumbLoaders == null ? 0 : thumbLoaders.length;
			if (thumbCount > 0) {
				holder.thumbContainer.setVisibility(View.VISIBLE);
			} else {
				holder.thumbContainer.setVisibility(View.GONE);
			}
			int i = 0;
			for (i = 0; i < thumbCount; i++) {
				holder.thumbnails[i].setVisibility(View.VISIBLE);
				// Requests a 60x60 resized URL; the last argument is the negation of isScrolling.
				thumbLoaders[i].displayImage(ImageLoader.resizeUrl(model.thread.thumbnails.get(i), 60, 60),
						holder.thumbnails[i], !isScrolling);
			}
			// Hides the remaining views up to five, e.g. with 2 thumbnails indices 2 to 4.
			for (i = thumbCount; i < 5; i++) {
				holder.thumbnails[i].setVisibility(View.GONE);
			}
		}
	}

	private OnClickListener createRootClickListener() {
		if (rootClickListener == null) {
			rootClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					dispatchAction(1, model.reply);
				}
			};
		}
		return rootClickListener;
	}

	@Override
	public View getView(View convertView, boolean isScrolling) {
		ThreadViewHolder holder = null;
		View view = null;
		// Inflates a new view when nothing can be reused or the view's tag is another holder type,
		// so mixed cell types in one list never share views.
		if (convertView == null
				|| (convertView.getTag() != null && !ThreadViewHolder.class.equals(convertView.getTag().getClass()))) {
			view = LayoutInflater.from(AppContext.getContext()).inflate(ResourceIds.LayoutRes.threadItem, null);
			holder = createHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ThreadViewHolder) view.getTag();
		}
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
		model = null;
		// Releases the thumbnail loaders and nulls the array; with the model also cleared,
		// bindData does nothing afterwards.
		if (thumbLoaders != null) {
			for (ImageLoader loader : thumbLoaders) {
				loader.release();
			}
			thumbLoaders = null;
		}
		super.release();
	}

	static class ThreadViewHolder {

		View root;

		ImageView badge;

		ImageView icon;

		LinearLayout container;

		TextView title;

		TextView subtitle;

		TextView label;

		ViewGroup thumbContainer;

		ImageView[] thumbnails;
	}
}
