package com.elmetia.core;

/**
 * Switches for the parts of the community; all parts are on unless the host turns them off.
 */
public class CoreSettings {

	/**
	 * Plain static fields. PanelLauncher reads homepageEnabled each time it opens a panel, so a
	 * change takes effect from the next open.
	 */
	public static boolean communityEnabled = true;
	public static boolean homepageEnabled = true;
	public static boolean topicEnabled = true;
	public static boolean discussionEnabled = true;
	public static boolean friendsEnabled = true;
	public static boolean friendAddEnabled = true;
	public static boolean friendTabEnabled = true;
	public static boolean friendshipEnabled = true;
	public static boolean socialEnabled = true;
	public static boolean analyticsEnabled = true;
	public static boolean moreGameEnabled = true;
	/** Guest mode shows the message box without an account. */
	public static boolean guestMode = false;
	public static boolean allowClearMessages = true;
}
