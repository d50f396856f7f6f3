package com.elmetia.activity;

/**
 * The slot GetPhotoActivity hands its result to; set before the activity starts.
 */
public class PhotoResultHolder {
	/**
	 * Holds one callback. GetPhotoActivity clears it on each result, so set it before every pick.
	 */
	public static PhotoCallback callback;
}
