/*
 * Renders one reply row in a topic: the creator's nickname and avatar, the reply content, like and
 * dislike counts, a floor label and the first attached image, with either owner or guest action
 * buttons. The constructor sets up two loaders, a small-cache one for the avatar and a
 * medium-cache one for the attached image, and reads a shared level format string. getView reuses
 * the given view's holder or inflates a new one, then binds listeners before data. Each listener
 * is created once, cached, and dispatches a numbered action with the reply, its creator or its
 * first image. updateState with event 1 asks the adapter to refresh.
 */
package com.elmetia.cards;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ItemModel;
import com.elmetia.core.ListItem;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.imageloader.ImageLoaderProvider;
import com.elmetia.login.LoginSession;
import com.elmetia.model.ReplyModel;
import com.elmetia.model.UserModel;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.ImageLoader;
import com.elmetia.tools.Tools;
import com.elmetia.widget.NoClickStateImageView;

/**
 * 专题Item
 * 
 * 
 */
public class TopicCell extends ListItem {

	private ReplyModel model;

	private ImageLoader avatarLoader;

	private ImageLoader imageLoader;

	private OnClickListener headerClickListener;

	private OnClickListener primaryClickListener;

	private OnClickListener secondaryClickListener;
	
	private OnClickListener userClickListener;
	
	private OnClickListener imageClickListener;

	/**
	 * Static, so all cells share it, and each constructor sets it again from the same resource;
	 * bindData formats the floor number with it.
	 */
	private static String levelFormat;

	public TopicCell(ActionListener listener, ReplyModel model) {
		setActionListener(listener);
		this.model = model;
		Context context = AppContext.getContext();
		ImageLoaderProvider.getInstance();
		avatarLoader = new ImageLoader(this, ImageLoaderProvider.getSmallCache());
		avatarLoader.setPlaceholderResId(ResourceIds.DrawableIds.defaultAvatar);
		levelFormat = context.getString(ResourceIds.StringRes.levelFormat);
		ImageLoaderProvider.getInstance();
		// Uses the medium cache for the larger attached image, apart from the avatar loader's
		// small cache.
		imageLoader = new ImageLoader(this, ImageLoaderProvider.getMediumCache());
		imageLoader.setPlaceholderResId(ResourceIds.DrawableIds.defaultImage);

	}

	/**
	 * One cached listener serves every call; bindListeners only ever passes position 0, the first
	 * image.
	 */
	private OnClickListener createImageClickListener(TopicViewHolder holder, final int position) {
		if (imageClickListener == null) {
			imageClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dispatches action 4 with the image entry at the captured position.
					dispatchAction(4, model.images.get(position));
				}
			};
		}

		return imageClickListener;
	}

	private TopicViewHolder createHolder(View view) {
		TopicViewHolder holder = new TopicViewHolder();
		Context context = AppContext.getContext();
		holder.avatar = (ImageView) view.findViewById(ResourceIds.IdRes.topicAvatar);
		holder.title = (TextView) view.findViewById(ResourceIds.IdRes.topicTitle);
		holder.subtitle = (TextView) view.findViewById(ResourceIds.IdRes.topicSubtitle);
		holder.content = (TextView) view.findViewById(ResourceIds.IdRes.topicContent);
		holder.count = (TextView) view.findViewById(ResourceIds.IdRes.topicCount);
		holder.container = (ViewGroup) view.findViewById(ResourceIds.IdRes.topicThumbContainer);
		holder.firstThumb = (ImageView) view.findViewById(ResourceIds.IdRes.topicFirstThumb);
		holder.guestActionA = (ImageView) view.findViewById(ResourceIds.IdRes.topicGuestAction);
		holder.ownerActionA = (ImageView) view.findViewById(ResourceIds.IdRes.topicOwnerActionPrimary);
		holder.ownerActionB = (ImageView) view.findViewById(ResourceIds.IdRes.topicOwnerActionSecondary);
		holder.guestLabel = (TextView) view.findViewById(ResourceIds.IdRes.topicGuestLabel);
		holder.ownerLabel = (TextView) view.findViewById(ResourceIds.IdRes.topicOwnerLabel);
		holder.levelLabel = (TextView) view.findViewById(ResourceIds.IdRes.topicLevelLabel);
		int thumbSize = context.getResources().getDimensionPixelSize(ResourceIds.DimenRes.thumbnailSize);
		// Five thumbnail views are built into the container, but bindData keeps the container
		// hidden and shows only firstThumb.
		holder.thumbnails = new ImageView[5];
		LayoutParams params;
		for (int i = 0; i < 5; i++) {
			params = new LayoutParams(thumbSize, thumbSize);
			NoClickStateImageView img = new NoClickStateImageView(context);
			img.setBackgroundResource(ResourceIds.DrawableIds.defaultImage);
			img.setScaleType(ScaleType.CENTER_CROP);
			int margin = context.getResources().getDimensionPixelSize(ResourceIds.DimenRes.thumbnailMargin);
			params.setMargins(margin, margin, margin, margin);
			img.setLayoutParams(params);
			holder.container.addView(img);
			holder.thumbnails[i] = img;
		}
		return holder;
	}

	private void bindListeners(TopicViewHolder holder) {
		holder.ownerActionA.setOnClickListener(getPrimaryClickListener());
		holder.ownerActionB.setOnClickListener(getSecondaryClickListener());
		holder.guestActionA.setOnClickListener(getHeaderClickListener());
		holder.avatar.setOnClickListener(getAvatarClickListener());
		// Reads model without a null check, so this must run before release() clears it; the first
		// image becomes clickable only when at least one image exists.
		int count = model.images == null ? 0 : model.images.size();
		if (count > 0) {
			holder.firstThumb.setOnClickListener(createImageClickListener(holder, 0));
		}
	}

	private void bindData(TopicViewHolder holder, boolean isScrolling) {
		if (model != null) {
			Context context = AppContext.getContext();
			holder.title.setText(model.creator.nickname);
			holder.content.setText(model.content);
			holder.subtitle.setText("" + Tools.formatCount(context, model.likeCount));
			holder.count.setText("" + model.dislikeCount);
			holder.levelLabel.setText(String.format(levelFormat, model.floor));
			UserModel user = LoginSession.currentUser();
			// Owner means the logged-in user's id equals the creator's id; with no logged-in user
			// the guest controls show.
			boolean isOwner = user != null && user.userId.equals(model.creator.userId);
			// Only the primary owner action and the owner label switch with ownership;
			// ownerActionB is not toggled here.
			if (isOwner) {
				holder.ownerActionA.setVisibility(View.VISIBLE);
				holder.ownerLabel.setVisibility(View.VISIBLE);
				holder.guestActionA.setVisibility(View.GONE);
				holder.guestLabel.setVisibility(View.GONE);
			} else {
				holder.guestActionA.setVisibility(View.VISIBLE);
				holder.guestLabel.setVisibility(View.VISIBLE);
				holder.ownerActionA.setVisibility(View.GONE);
				holder.ownerLabel.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(model.creator.headUrl)) {
				avatarLoader.displayImage(ImageLoader.resizeUrl(model.creator.headUrl, 60, 60), holder.avatar,
						!isScrolling);
			} else {
				holder.avatar.setImageResource(ResourceIds.DrawableIds.defaultAvatar);
			}

			int imageCount = model.images == null ? 0 : model.images.size();
			// The thumbnail container is always hidden, so only firstThumb can show an image.
			holder.container.setVisibility(View.GONE);

			if (imageCount > 0) {
				holder.firstThumb.setVisibility(View.VISIBLE);
				// A null or empty first image falls back to the default drawable, so a recycled
				// view shows no old image.
				if (model.images.get(0) != null && !"".equals(model.images.get(0))) {
					imageLoader.displayImage(ImageLoader.resizeUrl(model.images.get(0), 120, 120), holder.firstThumb,
							isScrolling ? false : true);
				} else {
					holder.firstThumb.setImageResource(ResourceIds.DrawableIds.defaultImage);
				}

			} else {
				holder.firstThumb.setVisibility(View.GONE);
			}

			// Hides the unused built thumbnails, e.g. with 2 images indices 2 to 4; with five or
			// more images none are touched.
			for (int i = imageCount; i < 5; i++) {
				holder.thumbnails[i].setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Does nothing when the cell has no adapter.
	 */
	private void performAction() {
		if (getAdapter() != null) {
			getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Guest action button: dispatches action 0 with the reply.
	 */
	private OnClickListener getHeaderClickListener() {
		if (headerClickListener == null) {
			headerClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					dispatchAction(0, model);
				}
			};
		}
		return headerClickListener;
	}

	/**
	 * Primary owner action: dispatches action 1 with the reply.
	 */
	private OnClickListener getPrimaryClickListener() {
		if (primaryClickListener == null) {
			primaryClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					dispatchAction(1, model);
				}
			};
		}
		return primaryClickListener;
	}
	
	/**
	 * Dispatches action 3 with the creator rather than the reply.
	 */
	private OnClickListener getUserClickListener() {
		if (userClickListener == null) {
			userClickListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dispatchAction(3, model.creator);
				}
			};
		}
		return userClickListener;
	}
	
	/**
	 * The avatar shares the cached user listener and creates it on first use.
	 */
	private OnClickListener getAvatarClickListener() {
		if (userClickListener == null) {
			getUserClickListener();
		}
		return userClickListener;
	}

	/**
	 * The secondary owner action dispatches 2; creation is delegated to newSecondaryClickListener,
	 * but the result is still cached.
	 */
	private OnClickListener getSecondaryClickListener() {
		if (secondaryClickListener == null) {
			secondaryClickListener = newSecondaryClickListener();
		}
		return secondaryClickListener;
	}

	private OnClickListener newSecondaryClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				dispatchAction(2, model);

			}
		};
	}

	@Override
	public View getView(View convertView, boolean isScrolling) {
		TopicViewHolder holder = null;
		View view = null;
		if (convertView == null) {
			view = LayoutInflater.from(AppContext.getContext()).inflate(ResourceIds.LayoutRes.topicItem, null);
			holder = createHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (TopicViewHolder) view.getTag();
		}

		// A reused view whose tag is null skips binding and is returned unchanged.
		if (holder != null) {
			bindListeners(holder);
			bindData(holder, isScrolling);
		}
		return view;
	}

	@Override
	public ItemModel getModel() {
		return model;
	}

	@Override
	public void updateState(int eventId, int eventArg, Object data) {
		// Only event 1 triggers a refresh; eventArg and data are ignored.
		switch (eventId) {
		case 1: {
			performAction();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void release() {
		// Releases each loader once and nulls it; with the model cleared, bindData does nothing
		// afterwards.
		model = null;
		if (avatarLoader != null) {
			avatarLoader.release();
			avatarLoader = null;
		}
		if (imageLoader != null) {
			imageLoader.release();
			imageLoader = null;
		}
		super.release();
	}

	static class TopicViewHolder {

		ImageView avatar;

		TextView title;

		TextView subtitle;

		TextView content;

		TextView count;

		ViewGroup container;

		ImageView[] thumbnails;

		ImageView firstThumb;

		ImageView ownerActionA;

		ImageView ownerActionB;

		ImageView guestActionA;

		TextView ownerLabel;

		TextView levelLabel;

		TextView guestLabel;

	}

}
