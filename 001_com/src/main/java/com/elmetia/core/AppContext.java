package com.elmetia.core;

import android.content.Context;

import com.kryptanium.plugin.KTPluginError;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * The host activity the community UI runs in, and the errors its plugins reported.
 */
public final class AppContext {

	private static Context context;
	private static final Hashtable<String, ArrayList<KTPluginError>> pluginErrors = new Hashtable<String, ArrayList<KTPluginError>>();

	private AppContext() {
	}

	/**
	 * Set by the SDK entry with the host activity before any page is built.
	 */
	public static void init(Context hostContext) {
		// Kept in a static field until release(), so it lives as long as the process or until
		// release is called.
		context = hostContext;
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Errors per plugin name.
	 */
	public static Hashtable<String, ArrayList<KTPluginError>> getPluginErrors() {
		return pluginErrors;
	}

	/**
	 * The recorded plugin errors as text, one line per error.
	 */
	public static String getErrorReport(Context context) {
		StringBuilder report = new StringBuilder();
		for (Map.Entry<String, ArrayList<KTPluginError>> entry : pluginErrors.entrySet()) {
			for (KTPluginError error : entry.getValue()) {
				// Each line holds the plugin name, a colon and a space, then the error's text.
				report.append(entry.getKey()).append(": ").append(error).append('\n');
			}
		}
		return report.toString();
	}

	/**
	 * Drops the host activity and the recorded errors.
	 */
	public static void release() {
		context = null;
		// The same table is cleared rather than replaced, so references from getPluginErrors stay
		// current.
		pluginErrors.clear();
	}
}
