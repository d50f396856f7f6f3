package com.elmetia.share;

import android.content.Context;

import com.kryptanium.plugin.KTPluginError;
import com.kryptanium.plugin.KTPluginExecutor;
import com.kryptanium.plugin.sns.KTSNS;
import com.elmetia.analytics.Analytics;
import com.elmetia.core.AppContext;

import java.util.HashMap;

/**
 * Posts a status through the SNS plugin of the given network. The click and success events of the
 * params are tracked only when trackEvents is set; the source names where the share started.
 */
public class ShareHelper {

	public static void share(String snsType, final String source, final KTPluginExecutor.Callback callback,
			final ShareParams params) {
		final Context context = AppContext.getContext();
		final HashMap<String, String> info = new HashMap<String, String>();
		// The "sns" entry carries source, not snsType; both events send this same map.
		info.put("sns", source);
		// params must not be null.
		if (params.trackEvents && params.clickEvent != null) {
			Analytics.track(context, params.clickEvent, info);
		}
		HashMap<String, Object> status = new HashMap<String, Object>();
		status.put("text", params.text);
		status.put("image_url", params.imageUrl);
		KTSNS.execute(context, snsType, "postStatus", status, new KTPluginExecutor.Callback() {
			@Override
			public void onExecutionSuccess(Object result) {
				if (params.trackEvents && params.successEvent != null) {
					Analytics.track(context, params.successEvent, info);
				}
				// callback may be null; when present it runs after the success event is tracked.
				if (callback != null) {
					callback.onExecutionSuccess(result);
				}
			}

			@Override
			public void onExecutionFailure(KTPluginError error) {
				// A failure sends no analytics event, only the callback.
				if (callback != null) {
					callback.onExecutionFailure(error);
				}
			}
		});
	}
}
