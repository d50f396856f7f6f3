package com.elmetia.callback;

/**
 * Handed to a page in its arguments; the page calls it when its action is done.
 */
public interface ActionCallback {

	/**
	 * Carries no data: the page only signals that its action finished.
	 */
	void onAction();
}
