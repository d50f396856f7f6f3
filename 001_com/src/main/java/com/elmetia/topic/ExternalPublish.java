package com.elmetia.topic;

import android.content.Intent;
import android.text.TextUtils;

import com.elmetia.core.tabbar.ActionRouter;

/**
 * A topic the host handed over when it opened the community: the launch intent's "ui-path" names
 * the image file (without it the player picks one) and "ui-description" the text. It is used
 * once, until reset marks it handled.
 */
class ExternalPublish {
	private static final String HANDLED = "ui-publish";

	private static Intent pending() {
		Intent intent = ActionRouter.getCurrentIntent();
		// Null once reset has run, or when the intent carries neither extra.
		if (intent != null && !ActionRouter.isActionHandled(HANDLED)
				&& (intent.hasExtra("ui-path") || intent.hasExtra("ui-description"))) {
			return intent;
		}
		return null;
	}

	static boolean hasImagePath() {
		Intent intent = pending();
		return intent != null && !TextUtils.isEmpty(intent.getStringExtra("ui-path"));
	}

	/**
	 * True only for a pending hand-over whose path is missing or empty, when hasImagePath is
	 * false. Both are false when nothing is pending.
	 */
	static boolean needsImagePicker() {
		Intent intent = pending();
		return intent != null && TextUtils.isEmpty(intent.getStringExtra("ui-path"));
	}

	static void reset() {
		ActionRouter.route(HANDLED);
	}
}
