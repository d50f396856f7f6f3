/*
 * Runs a plugin action and returns its result on the main thread. execute wraps the caller's
 * callback in one that posts each success or failure to the main looper, so a plugin may report
 * from any thread. The plugin's own execute runs on the caller's thread; only the callbacks are
 * moved. A new Handler is made for each call.
 */
package com.kryptanium.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Runs a plug-in action and hands its result to the callback on the main thread.
 */
public class KTPluginExecutor {

	public interface Callback {
		void onExecutionSuccess(Object result);

		void onExecutionFailure(KTPluginError error);
	}

	public static void execute(Context context, KTPlugin plugin, String action, HashMap<String, Object> params, final Callback callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		// Whichever of the two methods the plugin calls, and how many times, is passed on in the
		// same order, since they share one main-looper queue.
		plugin.execute(context, action, params, new Callback() {
			@Override
			public void onExecutionSuccess(final Object result) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onExecutionSuccess(result);
					}
				});
			}

			@Override
			public void onExecutionFailure(final KTPluginError error) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onExecutionFailure(error);
					}
				});
			}
		});
	}
}
