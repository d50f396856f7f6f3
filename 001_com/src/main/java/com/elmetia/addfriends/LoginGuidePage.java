/*
 * Builds in code a centred text with a login button under it; a tap on the button opens the login
 * through CoreUtils.showLogin. The page style comes from the "style" extra, default 0.
 */
package com.elmetia.addfriends;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.page.BaseItemView;
import com.elmetia.res.R;
import com.elmetia.res.ResourceIds;

/**
 * Shown in the friends parts while no one is logged in: says why, and opens the login on a tap.
 * The "style" extra is the page style.
 */
public class LoginGuidePage extends BaseItemView {
	private final int style;

	public LoginGuidePage(Context context, Intent intent) {
		super(context, intent);
		style = intent.getIntExtra("style", 0);
	}

	@Override
	protected int getStyle() {
		return style;
	}

	@Override
	protected int getLayoutId() {
		// With no layout resource, the content comes from createContentViewWithoutLayout.
		return 0;
	}

	@Override
	protected View createContentViewWithoutLayout(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setText(R.string.login_guide_text);
		layout.addView(text);
		Button login = new Button(context);
		login.setText(ResourceIds.StringRes.login);
		// The only view with this page as its listener, so onClick needs no id check.
		login.setOnClickListener(this);
		layout.addView(login);
		return layout;
	}

	@Override
	protected int[] getClickViewIds() {
		// Returns null because the login button's listener is set directly.
		return null;
	}

	@Override
	public void onClick(View v) {
		CoreUtils.showLogin(this);
	}
}
