/*
 * Shows an image from a BitmapCache in a view, or shows a placeholder and starts an asynchronous
 * load. One BitmapCallback stored in ImageLoadState handles results. On a non-null bitmap it
 * either rebinds the ListItem's item view or sets the bitmap on the ImageView, then calls
 * onImageLoaded. Subclasses decide how the placeholder, bitmap and cached flag appear and which
 * ImageView is touched. release sets cancelled so that later callbacks are ignored.
 */
package com.elmetia.image;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.kryptanium.util.bitmap.BitmapCache;
import com.kryptanium.util.bitmap.BitmapCallback;
import com.elmetia.core.ListItem;
import com.elmetia.res.ResourceIds;

public abstract class AbstractImageLoader {

	protected ImageLoadState state;
	private View.OnTouchListener touchListener;
	private ListItem viewHolder;
	protected ImageView imageView;
	protected int placeholderResId;
	private BitmapCache bitmapCache;
	

	private boolean touchEnabled;
	/**
	 * Set only by release. Both callback methods return early when it is true, so the external
	 * listener and views are no longer touched.
	 */
	private boolean cancelled;
	private BitmapCallback listener;

	private void attachTouchFeedback(View v) {
		if (!touchEnabled) {
			return;
		}
		v.setOnTouchListener(getTouchListener());
	}

	/**
	 * Targets a list item, whose item view is rebound with its data once loading finishes.
	 */
	public AbstractImageLoader(ListItem view, BitmapCache cache) {

		this.viewHolder = view;
		this.bitmapCache = cache;
		setupLoadCallback();
	}

	public AbstractImageLoader(ImageView view, BitmapCache cache) {
		this.imageView = view;
		this.bitmapCache = cache;
		setupLoadCallback();
	}

	private void setupLoadCallback() {

		state = new ImageLoadState();

		state.setCallback(new BitmapCallback() {

			@Override
			public void onLoadStart() {
				if (cancelled) {
					return;
				}
				if (listener != null) {
					listener.onLoadStart();
				}
				state.setLoading(true);
			}

			@Override
			public void onLoadFinish(Bitmap bitmap) {

				if (cancelled) {
					return;
				}
				if (listener != null) {
					listener.onLoadFinish(bitmap);
				}

				state.setLoading(false);

				// A null bitmap clears the loading flag but changes no view, so the placeholder
				// stays.
				if (bitmap != null) {
					state.setBitmapReady(true);
					if (viewHolder != null) {
						if (viewHolder.getItemView() != null) {
							// The ListItem path does not set the bitmap directly; it rebinds the
							// data, and onImageLoaded runs only if the item view exists.
							viewHolder.getItemView().bindData(viewHolder.getData());
							onImageLoaded();
						}

					} else if (imageView != null) {
						imageView.setImageBitmap(bitmap);
						onImageLoaded();
					}

				}
			}
		});
	}

	/**
	 * Created once and reused for every view. It dims the drawable to alpha 128 on press and
	 * restores 255 on up, cancel or outside. It returns false, so the touch is not consumed.
	 */
	private View.OnTouchListener getTouchListener() {
		if (touchListener == null) {
			touchListener = new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					ImageView image = getImageView(v);
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						image.getDrawable().setAlpha(128);
						v.invalidate();
					}

					else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
						image.getDrawable().setAlpha(255);
						v.invalidate();
					}
					return false;
				}

			};
		}
		return touchListener;
	}

	protected int getPlaceholderResId() {
		// Any value of 0 or below, including setPlaceholderResId(0), falls back to the default
		// placeholder drawable.
		if (placeholderResId <= 0) {
			placeholderResId = ResourceIds.DrawableIds.imagePlaceholder;
		}
		return this.placeholderResId;
	}

	public void setPlaceholderResId(int res) {
		placeholderResId = res;
	}

	protected abstract void showPlaceholder(View v);

	protected abstract void showBitmap(View v, Bitmap bitmap);

	protected abstract void setCached(View v, boolean cached);

	public boolean displayImage(String url, View v) {
		return displayImage(url, v, true);
	}

	/**
	 * The return value reports only a cache hit, not whether the hit was shown. For example, a
	 * miss with cacheable false shows the placeholder, starts no load and returns false. Must not
	 * be called after release, because that nulls state and bitmapCache.
	 */
	public boolean displayImage(String url, View v, boolean cacheable) {

		Bitmap cachedBitmap = bitmapCache.get(url);

		boolean cached = cachedBitmap != null;
		setCached(v, cached);
		attachTouchFeedback(v);

		if (state.shouldDisplayCached() && cachedBitmap != null) {
			showBitmap(v, cachedBitmap);
		} else {
			showPlaceholder(v);
			if (cacheable && state.isCacheable()) {
				bitmapCache.load(url, state.getCallback());
			}
		}
		return cached;
	}

	protected abstract ImageView getImageView(View v);

	protected void onImageLoaded() {

	}

	/**
	 * Ends this loader's use: state is released and every reference is dropped.
	 */
	public void release() {
		if (state != null) {
			state.release();
			state = null;
		}

		bitmapCache = null;
		viewHolder = null;
		listener = null;
		touchListener = null;
		imageView = null;
		cancelled = true;
	}
}
