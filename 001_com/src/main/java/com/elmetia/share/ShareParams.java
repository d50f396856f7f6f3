package com.elmetia.share;

/**
 * What a share posts to an SNS network: the text, an optional image URL, and the analytics events
 * sent on the click and on a successful post when trackEvents is set.
 */
public class ShareParams {
	public String text;
	public String imageUrl;
	public String clickEvent;
	public String successEvent;
	/**
	 * Without it neither event is sent, even when both are named.
	 */
	public boolean trackEvents;
}
