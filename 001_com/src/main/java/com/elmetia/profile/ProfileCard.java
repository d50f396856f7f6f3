/*
 * Builds a profile header card from a FeedModel and reports taps to its ActionListener. The
 * constructor stores the model and listener and loads the shared count format. It then inflates
 * and fills the views, wires the click handlers and applies the first visibility state, in that
 * order, because the later steps use view fields set by the first. updateState shows the primary
 * or the secondary action depending on whether the logged-in user created the feed, and redraws
 * the like count and avatar. prepare loads the first image as a cover whose height follows the
 * bitmap's aspect ratio.
 */
package com.elmetia.profile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kryptanium.util.bitmap.BitmapCallback;
import com.elmetia.core.AppContext;
import com.elmetia.core.ListItem;
import com.elmetia.core.ItemModel;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.imageloader.ImageLoaderProvider;
import com.elmetia.login.LoginSession;
import com.elmetia.model.FeedModel;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.ImageLoader;
import com.elmetia.tools.Tools;

public class ProfileCard extends ListItem {
	private FeedModel model;
	private View rootView;

	ImageLoader imageLoader;

	/**
	 * Static, so every card shares one value, and each constructor reloads it from the string
	 * resource; bindViews and updateState(boolean) format likeCount with it.
	 */
	private static String countFormat;
	private ImageView primaryActionView;
	private ImageView secondaryActionView;
	private TextView primaryActionLabel;
	private TextView secondaryActionLabel;

	private TextView countText;
	private ImageView avatarView;
	private ImageView thirdActionView;

	public ProfileCard(FeedModel model, ActionListener listener) {
		this.model = model;
		this.setActionListener(listener);
		// Must be set before init(), because bindViews formats the count text with it right away.
		countFormat = AppContext.getContext().getString(ResourceIds.StringRes.countFormat);
		init();
	}

	private void init() {
		// bindViews assigns every view field; bindClickListeners and setupInitialState dereference
		// those fields, so running either one first would throw a NullPointerException.
		bindViews();
		bindClickListeners();
		setupInitialState();
	}

	private void loadCover() {
		// Runs only when there is at least one image and the first entry is non-empty, and
		// requests a 320x480 resized URL from the large cache.
		if (model.images.size() > 0 && !TextUtils.isEmpty(model.images.get(0))) {
			ImageLoaderProvider.getInstance();
			ImageLoaderProvider.getLargeCache().load(ImageLoader.resizeUrl(model.images.get(0), 320, 480), new BitmapCallback() {

				@Override
				public void onLoadStart() {

				}

				@Override
				public void onLoadFinish(Bitmap bitmap) {
					// A null bitmap leaves the cover view as it was.
					if (bitmap != null) {
						coverView.setVisibility(View.VISIBLE);
						ViewGroup.LayoutParams lp = coverView.getLayoutParams();
						// Keeps the bitmap's aspect ratio at the parent's width: a 720-pixel-wide
						// parent and a 320x480 bitmap give 720 * 480 / 320 = 1080. Multiplying
						// before dividing avoids losing precision in integer math, and a parent
						// not yet measured reports width 0, giving height 0.
						lp.height = ((View) coverView.getParent()).getMeasuredWidth() * bitmap.getHeight() / bitmap.getWidth();
						coverView.setLayoutParams(lp);
						coverView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	private ViewGroup photoContainer;
	private ImageView[] photoViews;
	private ImageView coverView;

	private void bindViews() {
		final Context appContext = AppContext.getContext();
		// Casts the app context to Activity to reach its inflater, so AppContext.getContext() must
		// return an Activity here or a ClassCastException is thrown.
		View view = ((Activity) appContext).getLayoutInflater().inflate(ResourceIds.LayoutRes.profileCard, null);
		avatarView = (ImageView) view.findViewById(ResourceIds.IdRes.profileAvatar);
		final TextView usernameView = (TextView) view.findViewById(ResourceIds.IdRes.profileUsername);
		usernameView.setText(model.creator.nickname);
		final TextView coinsView = (TextView) view.findViewById(ResourceIds.IdRes.profileCoins);
		coinsView.setText("" + Tools.formatCount(appContext, model.replyCount));
		countText = (TextView) view.findViewById(ResourceIds.IdRes.profileCount);
		countText.setText(String.format(countFormat, model.likeCount));

		final TextView sloganView = (TextView) view.findViewById(ResourceIds.IdRes.profileSlogan);
		sloganView.setText(model.content);

		primaryActionLabel = (TextView) view.findViewById(ResourceIds.IdRes.profilePrimaryLabel);
		secondaryActionLabel = (TextView) view.findViewById(ResourceIds.IdRes.profileSecondaryLabel);

		primaryActionView = (ImageView) view.findViewById(ResourceIds.IdRes.profilePrimaryAction);
		secondaryActionView = (ImageView) view.findViewById(ResourceIds.IdRes.profileSecondaryAction);
		thirdActionView = (ImageView) view.findViewById(ResourceIds.IdRes.profileThirdAction);

		photoContainer = (ViewGroup) view.findViewById(ResourceIds.IdRes.profilePhotos);
		coverView = (ImageView) view.findViewById(ResourceIds.IdRes.profileCover);

		int photoSize = appContext.getResources().getDimensionPixelSize(ResourceIds.DimenRes.profilePhotoSize);
		int length = model.images.size();
		// Holds one thumbnail view per image, in the same order as model.images.
		photoViews = new ImageView[length];
		if (length > 0) {
			photoContainer.setVisibility(View.GONE);
		} else {
			photoContainer.setVisibility(View.GONE);
		}
		for (int i = 0; i < length; i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(photoSize, photoSize);
			ImageView imageView = new ImageView(appContext);
			imageView.setBackgroundResource(ResourceIds.DrawableIds.profilePhotoBackground);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// A final copy of the index, so each thumbnail's listener opens its own image rather
			// than the last one.
			final int position = i;
			int margins = appContext.getResources().getDimensionPixelSize(ResourceIds.DimenRes.profilePhotoMargin);
			lp.setMargins(margins, margins, margins, margins);
			imageView.setLayoutParams(lp);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CoreUtils.openImage(null, null, model.images.get(position));
				}
			});
			photoContainer.addView(imageView);
			photoViews[i] = imageView;
		}

		// Uses the same non-empty guard as loadCover, so tapping the cover opens the image it
		// shows.
		if (length > 0) {
			coverView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CoreUtils.openImage(null, null, model.images.get(0));
				}
			});
		}


		ImageLoaderProvider.getInstance();
		// The loader is bound to the avatar view with the small cache and a default placeholder;
		// updateState(boolean) uses it to draw the creator's avatar.
		imageLoader = new ImageLoader(avatarView, ImageLoaderProvider.getSmallCache());
		imageLoader.setPlaceholderResId(ResourceIds.DrawableIds.defaultAvatar);

		rootView = view;
	}

	private void setupInitialState() {
		// Reuses the same refresh that later state changes trigger, so the first display already
		// matches the login state.
		updateState(false);
	}

	private void bindClickListeners() {
		primaryActionView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The action views dispatch the feed model with codes 1002, 1001 and 1003; the
				// avatar dispatches the creator with 1004.
				dispatchAction(1002, model);
			}
		});
		secondaryActionView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dispatchAction(1001, model);
			}
		});
		thirdActionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchAction(1003, model);
			}
		});

		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchAction(1004, model.creator);
			}
		});
	}

	@Override
	public View getView(View convertView, boolean forMeasure) {
		return null;
	}

	@Override
	public ItemModel getModel() {
		return null;
	}

	@Override
	public void updateState(int type, int viewIndex, Object par) {
		// Only type 1 refreshes the card; every other type is ignored.
		switch (type) {
			case 1:
				updateState(true);
				break;
			default:
				break;
		}
	}

	/**
	 * Shows the secondary action only when the logged-in user is the author, and the primary
	 * action otherwise. It also refreshes the like count and the avatar.
	 */
	public void updateState(boolean isLogined) {
		countText.setText(String.format(countFormat, model.likeCount));
		boolean isMine = false;
		// The user counts as the author only when logged in and the current user's id equals the
		// creator's id.
		if (LoginSession.isLoggedIn() && LoginSession.currentUser().userId.equals(model.creator.userId)) {
			isMine = true;
		}
		if (isMine) {
			primaryActionView.setVisibility(View.GONE);
			primaryActionLabel.setVisibility(View.GONE);
			secondaryActionView.setVisibility(View.VISIBLE);
			secondaryActionLabel.setVisibility(View.VISIBLE);
		} else {
			primaryActionView.setVisibility(View.VISIBLE);
			primaryActionLabel.setVisibility(View.VISIBLE);
			secondaryActionView.setVisibility(View.GONE);
			secondaryActionLabel.setVisibility(View.GONE);
		}

		// A null or empty head URL falls back to the default avatar; otherwise a 60x60 resized URL
		// is loaded.
		if (!TextUtils.isEmpty(model.creator.headUrl)) {
			imageLoader.displayImage(ImageLoader.resizeUrl(model.creator.headUrl, 60, 60), avatarView);
		} else {
			avatarView.setImageResource(ResourceIds.DrawableIds.defaultAvatar);
		}
	}

	public void prepare() {
		// The cover is not loaded during construction, only here, so calling this after layout
		// gives loadCover a measured parent width.
		loadCover();
	}

	public View getRootView() {
		return rootView;
	}

}
