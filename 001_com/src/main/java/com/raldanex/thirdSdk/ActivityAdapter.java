package com.raldanex.thirdSdk;

import android.app.Activity;

/**
 * Default behaviour of the host activity's hooks; the SDK's subclass overrides what it needs and
 * calls these through super.
 */
public class ActivityAdapter {
	/**
	 * The game's native library, which holds IapListener.nativePayResponse.
	 */
	public static final String GAME_LIBRARY = "game";

	public void onCreate(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	/**
	 * Called from the host activity's static block. Runtime's loadLibrary is System.loadLibrary's
	 * own body, and also loads on hosts that turn System.loadLibrary into a no-op (Robolectric).
	 */
	public void loadLibraryInStatic() {
		Runtime.getRuntime().loadLibrary(GAME_LIBRARY);
	}

	/**
	 * The game's only exit: back leaves the game.
	 */
	public void onKeybackPressed(Activity activity) {
		activity.finish();
	}

	public void moreGame(Activity activity) {
		Log.i("ActivityAdapter::moreGame");
	}
}
