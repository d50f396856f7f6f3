package com.elmetia.callback;

/**
 * Handed to a page in its arguments; the page calls it when it changed the data it was opened with.
 */
public interface Callback {

	/**
	 * Carries no data, only the signal that the page changed what it was opened with.
	 */
	void onDataChanged();
}
