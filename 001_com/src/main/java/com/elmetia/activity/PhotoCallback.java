package com.elmetia.activity;

import android.graphics.Bitmap;

/**
 * Gets the photo GetPhotoActivity picked; bitmap is null when the user picked none.
 */
public interface PhotoCallback {
	/**
	 * filePath holds the picked URI as a string. It can be set while bitmap is null, when decoding
	 * failed.
	 */
	void onPhotoSelected(Bitmap bitmap, String filePath);
}
