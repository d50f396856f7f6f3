package com.elmetia.tools;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.core.ListItem;
import com.elmetia.image.AbstractImageLoader;
import com.elmetia.imageloader.ImageLoaderProvider;
import com.elmetia.res.ResourceIds;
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
	 * A loader of the item's avatars: the small cache, the default avatar until one is loaded.
	 */
	public static ImageLoader forAvatars(ListItem item) {
		// Avatars share the small cache rather than a cache of their own.
		ImageLoader loader = new ImageLoader(item, ImageLoaderProvider.getSmallCache());
		loader.setPlaceholderResId(ResourceIds.DrawableIds.defaultAvatar);
		return loader;
	}

	/**
	 * Shows the avatar at url in view at 60x60, or the default avatar when there is none.
	 */
	public void displayAvatar(String url, ImageView view, boolean cacheable) {
		// A null or empty URL shows the default avatar at once, without going through the cache.
		if (!TextUtils.isEmpty(url)) {
			displayImage(resizeUrl(url, 60, 60), view, cacheable);
		} else {
			view.setImageResource(ResourceIds.DrawableIds.defaultAvatar);
		}
	}

	/**
	 * The URL asking the server for the image scaled to width by height.
	 */
	public static String resizeUrl(String url, int width, int height) {
		// Null and "" come back unchanged, with no size parameters added.
		if (url == null || url.length() == 0) {
			return url;
		}
		// Picks "?" or "&" by whether a query exists: "a.jpg" gives "a.jpg?w=60&h=60", and
		// "a.jpg?v=2" gives "a.jpg?v=2&w=60&h=60".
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
		// Every view handed to this loader must be an ImageView, or the cast throws.
		return (ImageView) v;
	}
}
