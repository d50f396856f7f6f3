package com.kryptanium.plugin;

/**
 * A failure of one plug-in, shown in the plug-in error report.
 */
public class KTPluginError {
	public final String pluginName;
	public final String message;

	public KTPluginError(String pluginName, String message) {
		this.pluginName = pluginName;
		this.message = message;
	}

	@Override
	public String toString() {
		// A null field prints as "null".
		return pluginName + ": " + message;
	}
}
