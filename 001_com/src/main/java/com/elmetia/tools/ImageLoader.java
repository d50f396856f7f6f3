package com.elmetia.tools;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.core.ListItem;
import com.elmetia.image.AbstractImageLoader;
import com.kryptanium.util.bitmap.BitmapCache;

/**
 * Shows images in ImageViews: the placeholder until the bitmap is in the cache.
 */
public class ImageLoader extends AbstractImageLoader {

	public ImageLoader(ListItem item, BitmapCache cache) {
		super(item, cache);
	}

	public ImageLoader(ImageView view, BitmapCache cache) {
		super(view, cache);
	}

	/**
	 * The URL asking the server for the image scaled to width by height.
	 */
	public static String resizeUrl(String url, int width, int height) {
		if (url == null || url.length() == 0) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + "w=" + width + "&h=" + height;
	}

	@Override
	protected void showPlaceholder(View v) {
		getImageView(v).setImageResource(getPlaceholderResId());
	}

	@Override
	protected void showBitmap(View v, Bitmap bitmap) {
		getImageView(v).setImageBitmap(bitmap);
	}

	@Override
	protected void setCached(View v, boolean cached) {
		// Nothing is drawn differently for cached images.
	}

	@Override
	protected ImageView getImageView(View v) {
		return (ImageView) v;
	}
}
