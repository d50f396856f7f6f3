/*
 * STAND-IN for an outside SNS sign-in service (the network's own SDK plug-in), which cannot be had
 * here. It signs the player in as one local account of a pretend network (an id made once and kept
 * in preferences), lists as its friends there the ids kept under "friends" (comma-separated, none
 * unless set), and logs posted statuses. Not the real service.
 */
package com.kryptanium.plugin.sns.standin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;

import com.kryptanium.plugin.KTPlugin;
import com.kryptanium.plugin.KTPluginError;
import com.kryptanium.plugin.KTPluginExecutor;
import com.kryptanium.plugin.sns.KTSNSUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class StandInSnsPlugin extends KTPlugin {
	public static final String NAME = "standin";

	@Override
	public String getName(Context context) {
		return NAME;
	}

	@Override
	public String getLocalizedName(Context context, Locale locale) {
		return "SNS";
	}

	@Override
	public Drawable getIcon(Context context, String size) {
		GradientDrawable icon = new GradientDrawable();
		icon.setShape(GradientDrawable.OVAL);
		icon.setColor(Color.rgb(0x30, 0x70, 0xd0));
		int px = (int) (("size_login".equals(size) ? 32 : 48) * context.getResources().getDisplayMetrics().density);
		icon.setSize(px, px);
		return icon;
	}

	@Override
	public boolean supports(String action, String region) {
		return "authorize".equals(action) || "requestFriends".equals(action) || "postStatus".equals(action);
	}

	@Override
	public void execute(Context context, String action, HashMap<String, Object> params, KTPluginExecutor.Callback callback) {
		SharedPreferences prefs = context.getSharedPreferences("sns_standin", Context.MODE_PRIVATE);
		if ("authorize".equals(action)) {
			String id = prefs.getString("user_id", null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
				prefs.edit().putString("user_id", id).commit();
			}
			callback.onExecutionSuccess(new KTSNSUser(id, "sns_" + id.substring(0, 6)));
		} else if ("requestFriends".equals(action)) {
			ArrayList<KTSNSUser> friends = new ArrayList<KTSNSUser>();
			for (String id : prefs.getString("friends", "").split(",")) {
				if (id.length() > 0) {
					friends.add(new KTSNSUser(id, "sns_" + id));
				}
			}
			callback.onExecutionSuccess(friends);
		} else if ("postStatus".equals(action)) {
			Log.i("StandInSns", "postStatus " + params);
			callback.onExecutionSuccess(null);
		} else {
			callback.onExecutionFailure(new KTPluginError(NAME, "unsupported action " + action));
		}
	}
}
