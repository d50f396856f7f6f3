package com.elmetia.open;

import android.app.Activity;

import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.elmetia.core.AppContext;
import com.elmetia.core.CommunityWindow;
import com.elmetia.core.CoreManager;
import com.elmetia.core.api.GameApi;
import com.elmetia.model.AppConstants;

import org.json.JSONObject;

/**
 * The game's entry to the community: start it once with the game's app key, then show and dismiss
 * the community window over the game.
 */
public class ElmeTia {

	/**
	 * Keeps the game's activity and key and fetches the game's community settings from the
	 * server.
	 */
	public static void init(Activity activity, final String appKey) {
		AppContext.init(activity);
		AppConstants.appKey = appKey;
		CoreManager.getInstance().watchNotices();
		GameApi.getBaseInfo(new KTNetRequestListener() {
			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object error) {
				if (success) {
					// A failed fetch leaves the settings as they were; nothing here retries it.
					AppConstants.update((JSONObject) result);
					// Set again after update, so the key the game passed in stays in force
					// whatever the settings held.
					AppConstants.appKey = appKey;
				}
			}
		});
	}

	/**
	 * Opens the community over the activity; may be called from any thread.
	 */
	public static void show(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommunityWindow.show(activity);
			}
		});
	}

	/**
	 * Closes the community if it shows.
	 */
	public static void dismiss() {
		// Unlike show, this runs on the caller's thread.
		CommunityWindow window = CommunityWindow.current();
		if (window != null) {
			window.dismiss();
		}
	}
}
