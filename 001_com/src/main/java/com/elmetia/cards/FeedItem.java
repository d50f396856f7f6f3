/*
 * Renders one activity-feed row for a TopicData entry. getView inflates a row or reuses a recycled
 * one, and the FeedViewHolder caches the row's child views. bindData then fills in text,
 * visibility, avatar and thumbnail, and bindClickListeners wires the avatar click to action 0 with
 * the user and the row click to action 1 with the topic. The two ImageLoaders share the small
 * image cache. release drops the loaders and the item, after which bindData returns early.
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
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.imageloader.ImageLoaderProvider;
import com.elmetia.model.TopicData;
import com.elmetia.model.UserModel;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.ImageLoader;
import com.elmetia.tools.Tools;
import com.elmetia.widget.NoClickStateImageView;
import com.elmetia.widget.PressTouchListener;

@SuppressLint("ResourceAsColor")
public class FeedItem extends  ListItem {

	/**
	 * Non-static inner holder; getView only reuses a tag whose class is exactly FeedViewHolder, so
	 * a subclass instance would not count.
	 */
	class FeedViewHolder {
		View root;
		ImageView thumbnail;
		ImageView avatar;
		ImageView[] imageViews;
		TextView titleText;
		TextView timeText;
		TextView countText;
		TextView contentText;
		TextView hintText;
		TextView typeText;

		ViewGroup imageContainer;
		LinearLayout footer;
	}

	private TopicData item;
	private ImageLoader avatarLoader;
	private ImageLoader thumbLoader;
	ActionListener host;
	/**
	 * Each feed row holds its own, so release() clears it for that row only.
	 */
	private String countFormat;
	private static String pendingText;
	/**
	 * Built lazily by getReplyClickListener and then reused for every rebind of this item.
	 */
	private View.OnClickListener replyClickListener;

	public FeedItem(ActionListener host, TopicData data) {
		setActionListener(host);

		this.host = host;
		item = data;
		// Both loaders are tied to this item and share the small cache; only their placeholder
		// drawables differ.
		avatarLoader = new ImageLoader(this, ImageLoaderProvider.getSmallCache());
		avatarLoader.setPlaceholderResId(ResourceIds.DrawableIds.defaultAvatar);
		thumbLoader = new ImageLoader(this, ImageLoaderProvider.getSmallCache());
		thumbLoader.setPlaceholderResId(ResourceIds.DrawableIds.defaultImage);
		// Read once per item; bindData fills it with likeCount first and replyCount second, so the
		// resource must take two arguments in that order.
		countFormat = AppContext.getContext().getString(ResourceIds.StringRes.feedCountFormat);
	}

	@Override
	public View getView(View convertView, boolean fling) {
		FeedViewHolder holder;
		// a recycled view is reused only when its tag is empty or a FeedViewHolder
		if (convertView == null || (convertView.getTag() != null && !FeedViewHolder.class.equals(convertView.getTag().getClass()))) {
			convertView = LayoutInflater.from(AppContext.getContext()).inflate(ResourceIds.LayoutRes.feedItem, null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FeedViewHolder) convertView.getTag();
		}

		// Both steps run on every getView call, so a recycled row always gets text and listeners
		// that point at this item rather than the previous one.
		bindData(holder, fling);
		bindClickListeners(holder);
		return convertView;
	}

	private FeedViewHolder createViewHolder(View view) {
		FeedViewHolder holder = new FeedViewHolder();
		holder.root = view;
		Context context = AppContext.getContext();
		holder.avatar = (ImageView) view.findViewById(ResourceIds.IdRes.feedAvatar);
		holder.titleText = (TextView) view.findViewById(ResourceIds.IdRes.feedTitle);
		holder.timeText = (TextView) view.findViewById(ResourceIds.IdRes.feedTime);
		holder.countText = (TextView) view.findViewById(ResourceIds.IdRes.feedCount);

		holder.contentText = (TextView) view.findViewById(ResourceIds.IdRes.feedContent);
		holder.imageContainer = (ViewGroup) view.findViewById(ResourceIds.IdRes.feedImages);
		holder.thumbnail = (ImageView) view.findViewById(ResourceIds.IdRes.feedThumbnail);

		holder.footer = (LinearLayout) view.findViewById(ResourceIds.IdRes.feedFooter);
		holder.hintText = (TextView) view.findViewById(ResourceIds.IdRes.feedHint);
		holder.typeText = (TextView) view.findViewById(ResourceIds.IdRes.feedType);

		// The same size is used for width and height, so each image slot is square.
		int width = context.getResources().getDimensionPixelSize(ResourceIds.DimenRes.feedImageSize);
		// Five image slots are created and added to imageContainer once per inflated row; bindData
		// does not load content into them, so they keep the default background.
		holder.imageViews = new ImageView[5];
		for (int i = 0; i < 5; ++i) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
			NoClickStateImageView image = new NoClickStateImageView(context);
			image.setBackgroundResource(ResourceIds.DrawableIds.defaultImage);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			int margin = context.getResources().getDimensionPixelSize(ResourceIds.DimenRes.feedImageMargin);
			params.setMargins(margin,margin,margin,margin);
			image.setLayoutParams(params);
			holder.imageContainer.addView(image);
			holder.imageViews[i] = image;
		}
		return holder;
	}

	private void bindClickListeners(FeedViewHolder holder) {
		if (holder == null)
			return;

		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// item.user is read when the click happens, not when the row is bound.
				UserModel user = item.user;
				dispatchAction(0, user);
			}
		});

		holder.root.setOnClickListener(getReplyClickListener());
		holder.root.setOnTouchListener(new PressTouchListener());
	}

	@SuppressLint("ResourceAsColor")
	private void bindData(FeedViewHolder holder, boolean fling) {
		if (item == null || holder == null)
			return;

		Context context = AppContext.getContext();

		// A fresh PressTouchListener is attached to the footer on each bind.
		holder.footer.setOnTouchListener(new PressTouchListener());
		
		if (item.topic != null) {
			// The event time is shown. Seconds are scaled to milliseconds, for example 1700000000
			// becomes 1700000000000 ms.
			if (item.time != 0) {
				holder.timeText.setText("" + Tools.formatTime(context, Long.valueOf(item.time).longValue() * 1000));
			}
			// Example: likeCount 3 and replyCount 5 fill the format's first and second
			// placeholders with 3 and 5.
			holder.countText.setText(String.format(countFormat, item.topic.likeCount, item.topic.replyCount));

			// The hintText visibility set in this block can be overridden later, because each of
			// the four known type branches sets hintText visibility again.
			if (!TextUtils.isEmpty(item.topic.content)) {
				holder.contentText.setText(item.topic.content);
				holder.timeText.setVisibility(View.VISIBLE);
				holder.countText.setVisibility(View.VISIBLE);
				holder.hintText.setVisibility(View.VISIBLE);
				holder.typeText.setVisibility(View.VISIBLE);
			} else {
				holder.contentText.setText(AppContext.getContext().getResources().getString(ResourceIds.StringRes.contentUnavailable));
				holder.timeText.setVisibility(View.GONE);
				holder.countText.setVisibility(View.GONE);
				holder.hintText.setVisibility(View.GONE);
				holder.typeText.setVisibility(View.GONE);
			}

			// Only the first image URL is used, resized to 120 by 120, and the loader is passed
			// false while the list is flinging.
			if (item.topic.images != null && item.topic.images.size() > 0) {
				String url = item.topic.images.get(0);
				if (url != null && !"".equals(url)) {
					holder.thumbnail.setVisibility(View.VISIBLE);

					thumbLoader.displayImage(ImageLoader.resizeUrl(url, 120, 120), holder.thumbnail, !fling);

					holder.thumbnail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The click opens the unresized first URL, read from item.topic at
							// click time.
							CoreUtils.openImage(null, null, item.topic.images.get(0));
						}
					});
					// A different maximum title width is applied depending on whether the
					// thumbnail is shown.
					holder.titleText.setMaxWidth(AppContext.getContext().getResources().getDimensionPixelSize(ResourceIds.DimenRes.feedTitleWidthWithThumb));
				} else {
					holder.thumbnail.setVisibility(View.GONE);
					holder.titleText.setMaxWidth(AppContext.getContext().getResources().getDimensionPixelSize(ResourceIds.DimenRes.feedTitleWidth));
				}
			} else {
				holder.thumbnail.setVisibility(View.GONE);
				holder.titleText.setMaxWidth(AppContext.getContext().getResources().getDimensionPixelSize(ResourceIds.DimenRes.feedTitleWidth));
			}
		} else {
			// Without a topic, unlike the topic branch, the time is formatted without checking for
			// zero, and the count and thumbnail are hidden.
			holder.timeText.setText("" + Tools.formatTime(context, Long.valueOf(item.time).longValue() * 1000));
			holder.contentText.setText(AppContext.getContext().getResources().getString(ResourceIds.StringRes.contentUnavailable));

			holder.thumbnail.setVisibility(View.GONE);
			holder.countText.setVisibility(View.GONE);
			holder.timeText.setVisibility(View.VISIBLE);
			holder.typeText.setVisibility(View.VISIBLE);
		}

		// item.user and item.type are dereferenced without checks, so every TopicData must have
		// both set.
		holder.titleText.setText(item.user.nickname);

		// The avatar is loaded at 60 by 60; an empty head URL shows the default avatar directly
		// instead.
		if (!TextUtils.isEmpty(item.user.headUrl)) {
			avatarLoader.displayImage(ImageLoader.resizeUrl(item.user.headUrl, 60, 60), holder.avatar, !fling);
		} else {
			holder.avatar.setImageResource(ResourceIds.DrawableIds.defaultAvatar);
		}

		if (item.target != null && !TextUtils.isEmpty(item.target.nickname)) {
			// The reply-to text is set only when there is a target nickname. Otherwise hintText
			// is emptied, unless the reply branches below overwrite it.
			holder.hintText.setText(String.format(AppContext.getContext().getString(ResourceIds.StringRes.replyToFormat), item.target.nickname));
		} else {
			holder.hintText.setText("");
		}
		// For a type other than these four strings, typeText keeps whatever text it had and
		// hintText keeps the visibility set above.
		if (item.type.equals("topic")) {
			holder.hintText.setVisibility(View.GONE);
			holder.typeText.setText(AppContext.getContext().getResources().getString(ResourceIds.StringRes.feedTypeTopic));
		} else if (item.type.equals("reply")) {
			holder.hintText.setVisibility(View.VISIBLE);
			holder.typeText.setText(AppContext.getContext().getResources().getString(ResourceIds.StringRes.feedTypeReply));
			// A reply with no target replaces the emptied hint with the unavailable text.
			if (item.target == null)
				holder.hintText.setText(AppContext.getContext().getResources().getString(ResourceIds.StringRes.contentUnavailable));
		} else if (item.type.equals("like_topic")) {
			holder.hintText.setVisibility(View.GONE);
			holder.typeText.setText(AppContext.getContext().getResources().getString(ResourceIds.StringRes.feedTypeLikeTopic));
		} else if (item.type.equals("like_reply")) {
			holder.hintText.setVisibility(View.VISIBLE);
			if (item.target == null)
				holder.hintText.setText(AppContext.getContext().getResources().getString(ResourceIds.StringRes.contentUnavailable));
			holder.typeText.setText(AppContext.getContext().getResources().getString(ResourceIds.StringRes.feedTypeLikeReply));
		}
	}

	@Override
	public ItemModel getModel() {
		return item;
	}
	
	/**
	 * The listener reads item.topic at click time, so in the no-topic case it dispatches action 1
	 * with null.
	 */
	private View.OnClickListener getReplyClickListener() {
		if (replyClickListener == null) {
			replyClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dispatchAction(1, item.topic);
				}
			};
		}
		return replyClickListener;
	}

	@Override
	public void release() {
		// Cleared so that a later getReplyClickListener call would build a new listener.
		replyClickListener = null;
		// Each loader is released once and then nulled, so a second release call skips it.
		if (avatarLoader != null) {
			avatarLoader.release();
			avatarLoader = null;
		}
		if (thumbLoader != null) {
			thumbLoader.release();
			thumbLoader = null;
		}
		host = null;
		item = null;
		countFormat = null;
		// pendingText is static, so clearing it affects every instance.
		pendingText = null;
		// The base class is released last, after this item's own references are dropped.
		super.release();
	}
}
