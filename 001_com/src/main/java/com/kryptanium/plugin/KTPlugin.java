package com.kryptanium.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Locale;

/**
 * An outside service (an SNS network) reached through a plug-in class that the app bundles.
 */
public abstract class KTPlugin {

	/**
	 * KTSNS looks plug-ins up by this name, and the first match wins.
	 */
	public abstract String getName(Context context);

	/**
	 * The share popup passes a null locale.
	 */
	public abstract String getLocalizedName(Context context, Locale locale);

	/**
	 * @param size "size_login" or "medium"
	 */
	public abstract Drawable getIcon(Context context, String size);

	/**
	 * @param region "China" or "International"
	 */
	public abstract boolean supports(String action, String region);

	/**
	 * Runs the action; the callback may be called on any thread.
	 */
	public abstract void execute(Context context, String action, HashMap<String, Object> params, KTPluginExecutor.Callback callback);
}
