package com.elmetia.image;

import com.kryptanium.util.bitmap.BitmapCallback;

/**
 * The load state of one AbstractImageLoader: its cache callback, and whether a load runs or has
 * brought a bitmap. A loader starts at most one load at a time and none after its bitmap arrived.
 */
public class ImageLoadState {
	private BitmapCallback callback;
	private boolean loading;
	private boolean bitmapReady;

	public void setCallback(BitmapCallback callback) {
		this.callback = callback;
	}

	public BitmapCallback getCallback() {
		return callback;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public void setBitmapReady(boolean ready) {
		this.bitmapReady = ready;
	}

	public boolean shouldDisplayCached() {
		// Always true here, whatever the load state.
		return true;
	}

	public boolean isCacheable() {
		// Not cacheable while a load runs or once a bitmap has arrived.
		return !loading && !bitmapReady;
	}

	/**
	 * Drops only the callback; the loading and ready flags keep their values.
	 */
	public void release() {
		callback = null;
	}
}
