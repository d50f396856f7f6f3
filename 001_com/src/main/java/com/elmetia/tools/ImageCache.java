package com.elmetia.tools;

import com.kryptanium.util.bitmap.BitmapCache;
import com.kryptanium.util.bitmap.BitmapLimit;

/**
 * A BitmapCache with the limit and the maximum image size set by ImageLoaderProvider.
 */
public class ImageCache extends BitmapCache {

	public void setBitmapLimit(BitmapLimit limit) {
		this.limit = limit;
	}

	/**
	 * Both bounds are stored as given; nothing here checks them for zero or negative values.
	 */
	public void setMaxSize(int width, int height) {
		this.maxWidth = width;
		this.maxHeight = height;
	}

	public void release() {
		clear();
	}
}
