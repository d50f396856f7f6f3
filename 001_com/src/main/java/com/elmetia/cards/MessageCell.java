/*
 * Renders one user row showing nickname, city, gender text, a formatted like count, an avatar and
 * a new-item badge. getView inflates the row layout when no view is given, otherwise takes the
 * holder from the given view's tag, then binds data and then a single cached click listener. That
 * listener dispatches action 1 with the user model. The badge appears only when a user is logged
 * in, showTime is set, feature 16 is on and the user's last-like time is later than the time
 * passed to the constructor.
 */
package com.elmetia.cards;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.CoreFeatures;
import com.elmetia.core.ItemModel;
import com.elmetia.core.ListItem;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.imageloader.ImageLoaderProvider;
import com.elmetia.login.LoginSession;
import com.elmetia.model.UserModel;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.ImageLoader;
import com.elmetia.tools.Tools;

public class MessageCell extends ListItem {

	private UserModel model;
	private View.OnClickListener clickListener;
	/**
	 * Reference time for the badge comparison against model.lastLikeDateMillis.
	 */
	private long time;
	private boolean showTime;

	public MessageCell(UserModel model, ActionListener listener, long time, boolean showTime) {
		this.time = time;
		this.showTime = showTime;
		setActionListener(listener);
		this.model = model;
		ImageLoaderProvider.getInstance();
		imageLoader = new ImageLoader(this, ImageLoaderProvider.getSmallCache());
		// Every avatar load by this cell uses this placeholder.
		imageLoader.setPlaceholderResId(ResourceIds.DrawableIds.defaultAvatar);
	}

	private MessageViewHolder createHolder(View view) {
		MessageViewHolder holder = new MessageViewHolder();
		holder.root = view;
		Context context = AppContext.getContext();
		holder.badge = (ImageView) view.findViewById(ResourceIds.IdRes.newBadge);
		holder.avatar = (ImageView) view.findViewById(ResourceIds.IdRes.messageAvatar);
		holder.name = (TextView) view.findViewById(ResourceIds.IdRes.messageName);
		holder.subtitle = (TextView) view.findViewById(ResourceIds.IdRes.messageSubtitle);
		holder.count = (TextView) view.findViewById(ResourceIds.IdRes.messageCount);
		holder.extra = (TextView) view.findViewById(ResourceIds.IdRes.messageStatus);
		holder.extraAlt = (TextView) view.findViewById(ResourceIds.IdRes.messageSubtitle);
		return holder;
	}

	private void bindListeners(MessageViewHolder holder) {
		holder.root.setOnClickListener(createClickListener());
	}

	private void bindData(MessageViewHolder holder, boolean isScrolling) {
		if (model != null) {
			Context context = AppContext.getContext();
			holder.subtitle.setText(model.city);
			holder.name.setText(model.nickname);
			String genderText = model.getGenderText(context);
			String defaultStatus = context.getString(ResourceIds.StringRes.defaultStatus);
			// When the gender text equals the default status string, the field is left blank
			// instead.
			if (genderText.equals(defaultStatus)) {
				holder.extra.setText("");
			} else {
				holder.extra.setText(model.getGenderText(context));
			}

			// Clears the text for a null or empty city so a recycled view shows no earlier user's
			// city.
			if (TextUtils.isEmpty(model.city)) {
				holder.extraAlt.setText("");
			} else {
				holder.extraAlt.setText(model.city);
			}

			// Every branch sets the badge visibility, so a reused view never keeps an earlier
			// badge.
			if (LoginSession.isLoggedIn() && showTime) {
				if (CoreFeatures.isEnabled(16)) {

					// Example: lastLikeDateMillis 5000 and time 3000 give 2000 > 0, so the badge
					// shows; equal times hide it.
					boolean hasNew = model.lastLikeDateMillis - time > 0;
					holder.badge.setVisibility(hasNew ? View.VISIBLE : View.GONE);
				} else {
					holder.badge.setVisibility(View.GONE);
				}
			} else {
				holder.badge.setVisibility(View.GONE);
			}
			holder.count.setText("" + Tools.formatCount(context, model.beLikedCount));
			// With no head URL, the default avatar is set directly and replaces any image from a
			// previous bind.
			if (!TextUtils.isEmpty(model.headUrl)) {
				imageLoader.displayImage(ImageLoader.resizeUrl(model.headUrl, 60, 60), holder.avatar, !isScrolling);
			} else {
				holder.avatar.setImageResource(ResourceIds.DrawableIds.defaultAvatar);
			}

		}

	}

	/**
	 * Built once per cell and reused; model is read when the click happens, not when the listener
	 * is made.
	 */
	private View.OnClickListener createClickListener() {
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
		MessageViewHolder holder = null;
		View view = null;
		// Any non-null convertView is reused, and its tag is expected to be a MessageViewHolder.
		if (convertView == null) {
			view = LayoutInflater.from(AppContext.getContext()).inflate(ResourceIds.LayoutRes.messageItem, null);
			holder = createHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (MessageViewHolder) view.getTag();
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
		// With the model cleared, bindData leaves the views untouched.
		model = null;
		super.release();
	}

	static class MessageViewHolder {

		View root;

		ImageView badge;

		ImageView avatar;

		TextView name;

		TextView subtitle;

		TextView count;

		TextView extra;

		TextView extraAlt;
	}
}
