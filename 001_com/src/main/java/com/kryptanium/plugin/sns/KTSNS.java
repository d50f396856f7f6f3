package com.kryptanium.plugin.sns;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.elmetia.core.AppContext;
import com.kryptanium.plugin.KTPlugin;
import com.kryptanium.plugin.KTPluginError;
import com.kryptanium.plugin.KTPluginExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Entry to the SNS plug-ins the app bundles. A plug-in whose class is absent is simply not
 * offered; one that is present but cannot be created is recorded in the plug-in error report.
 */
public class KTSNS {
	private static final String[] PLUGIN_CLASSES = { "com.kryptanium.plugin.sns.standin.StandInSnsPlugin" };
	/**
	 * Built once on first use, then shared. It is only built inside the synchronized plugins().
	 */
	private static ArrayList<KTPlugin> plugins;

	private static synchronized ArrayList<KTPlugin> plugins() {
		if (plugins == null) {
			plugins = new ArrayList<KTPlugin>();
			for (String className : PLUGIN_CLASSES) {
				try {
					// The class needs an accessible no-argument constructor and must be a
					// KTPlugin. Any other failure, a failed cast included, goes to the error
					// report.
					plugins.add((KTPlugin) Class.forName(className).newInstance());
				} catch (ClassNotFoundException e) {
					// not bundled
				} catch (Exception e) {
					// Errors are grouped by class name, with a list created on the first error for
					// that class.
					Hashtable<String, ArrayList<KTPluginError>> errors = AppContext.getPluginErrors();
					ArrayList<KTPluginError> list = errors.get(className);
					if (list == null) {
						list = new ArrayList<KTPluginError>();
						errors.put(className, list);
					}
					list.add(new KTPluginError(className, e.toString()));
				}
			}
		}
		return plugins;
	}

	public static ArrayList<KTPlugin> pluginsWithActionSupported(Context context, String action, String region) {
		// A new list on every call; it is empty, never null, when no plug-in supports the action.
		ArrayList<KTPlugin> result = new ArrayList<KTPlugin>();
		for (KTPlugin plugin : plugins()) {
			if (plugin.supports(action, region)) {
				result.add(plugin);
			}
		}
		return result;
	}

	private static KTPlugin find(Context context, String sns) {
		for (KTPlugin plugin : plugins()) {
			// A null sns matches nothing.
			if (plugin.getName(context).equals(sns)) {
				return plugin;
			}
		}
		return null;
	}

	public static String localizedName(Context context, String sns, Locale locale) {
		KTPlugin plugin = find(context, sns);
		// An unknown name is shown as the name itself; an unknown icon is null.
		return plugin == null ? sns : plugin.getLocalizedName(context, locale);
	}

	public static Drawable localizedIcon(Context context, String sns, String size, Locale locale) {
		KTPlugin plugin = find(context, sns);
		return plugin == null ? null : plugin.getIcon(context, size);
	}

	/**
	 * Signs the player in to the network; the result is the KTSNSUser.
	 */
	public static void authorize(Context context, String sns, KTPluginExecutor.Callback callback) {
		execute(context, sns, "authorize", null, callback);
	}

	/**
	 * The result is an ArrayList of KTSNSUser.
	 */
	public static void requestFriends(Context context, String sns, KTPluginExecutor.Callback callback) {
		execute(context, sns, "requestFriends", null, callback);
	}

	/**
	 * Runs an action of the named plug-in; an unknown name fails at once.
	 */
	public static void execute(Context context, String sns, String action, HashMap<String, Object> params, KTPluginExecutor.Callback callback) {
		KTPlugin plugin = find(context, sns);
		if (plugin == null) {
			// An unknown name calls back at once on the caller's thread. Known plug-ins answer on
			// the main thread.
			callback.onExecutionFailure(new KTPluginError(sns, "no such plugin"));
		} else {
			KTPluginExecutor.execute(context, plugin, action, params, callback);
		}
	}
}
