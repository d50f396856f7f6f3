/*
 * Registers a new account from an account name and a password, then continues to
 * ProfileEditFragment. onViewCreated binds a FormValidator to the register button, with a format
 * rule and a length rule on the account field and CoreUtils' rules on the password field;
 * onDestroy stops it. Submit checks the password, pauses the page, sends LoginSession.register and
 * resumes in the callback. A text link opens CoreUtils.createLinkedPage, a button opens
 * PhoneLoginPage, and the login-or-register finish event leaves the page.
 */
package com.elmetia.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.kryptanium.util.KeyboardUtil;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.login.LoginSession;
import com.elmetia.login.LoginSettings;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.open.KTUser;
import com.elmetia.page.BaseItemView;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.AppUtils;
import com.elmetia.tools.Tools;
import com.elmetia.validation.FieldValidator;
import com.elmetia.validation.FormValidator;
import com.elmetia.validation.FormatRule;
import com.elmetia.validation.LengthRule;
import com.elmetia.widget.KTLinkableTextView;

import java.util.HashMap;

public class RegisterPage extends BaseItemView {
	private FormValidator inputForm;
	private LoginSettings loginSettings;

	public RegisterPage(Context c, Intent data, HashMap<String, Object> extra) {
		super(c, data, extra);
		EventBus.register(this, "com.elmetia.notification.account.loginorregister.finish");
		if (extra != null) {
			loginSettings = (LoginSettings) extra.get("login_settings");
		}

	}

	@Override
	protected View createHeaderView(Context context) {
		TabbarFactory.BarOptions options = new TabbarFactory.BarOptions();
		options.leftEnabled = true;
		options.title = context.getString(ResourceIds.StringRes.registerTitle);
		return TabbarFactory.createActionBar(context, this, options);
	}

	@Override
	protected void onViewCreated(Context context, View view) {
		super.onViewCreated(context, view);
		Activity a = (Activity) context;
		// The form is tied to the register button. Both fields are added before bind() is called,
		// and onDestroy calls stop() on the same instance.
		inputForm = new FormValidator(view.findViewById(ResourceIds.IdRes.registerButton));

		FieldValidator accoutRange = new FieldValidator((TextView) view.findViewById(ResourceIds.IdRes.registerEmailInput));
		accoutRange.addRule(FormatRule.getInstance());
		// The account field must pass FormatRule and a LengthRule with bounds 2 and 30.
		accoutRange.addRule(new LengthRule(2, 30));

		FieldValidator passwordRange = new FieldValidator((TextView) view.findViewById(ResourceIds.IdRes.registerPasswordInput));
		// The password field gets its rules from CoreUtils.applyInputRules instead of rules added
		// here.
		CoreUtils.applyInputRules(passwordRange);

		inputForm.addField(accoutRange);
		inputForm.addField(passwordRange);
		inputForm.bind();

		final KTLinkableTextView wantToLogin = (KTLinkableTextView) view.findViewById(ResourceIds.IdRes.registerLoginLink);
		final String loginText = a.getString(ResourceIds.StringRes.registerLoginHint);
		final String txt = a.getString(ResourceIds.StringRes.registerLoginLinkText);

		// Only the registered link text inside the hint responds. A click on exactly that text
		// hides the keyboard and opens the linked page.
		wantToLogin.addLink(txt);
		wantToLogin.setOnLinkClickListener(new KTLinkableTextView.OnLinkClickListener() {

			@Override
			public void onLinkClick(View tv, String t) {
				if (txt.equals(t)) {
					KeyboardUtil.hideKeyboard(view);
					openPage(CoreUtils.createLinkedPage(getHostContext(), RegisterPage.this));
					wantToLogin.invalidate();
				}
			}
		});
		wantToLogin.setLinkableText(loginText);

	}

	@Override
	protected void onContentReady(Context context, View rootView, int state) {

	}

	@Override
	protected void onDataUpdated(Event event) {

		super.onDataUpdated(event);
		if (event.matches("com.elmetia.notification.account.loginorregister.finish")) {
			onEnter(getHostContext());
		}
	}

	@Override
	protected int[] getClickViewIds() {

		return new int[] { ResourceIds.IdRes.registerButton, ResourceIds.IdRes.phoneLoginButton };
	}

	@Override
	protected int getLayoutId() {

		return ResourceIds.LayoutRes.registerPage;
	}

	@Override
	public void onDestroy(Context context) {

		inputForm.stop();
		super.onDestroy(context);
	}

	@Override
	protected int getStyle() {
		return loginSettings.style;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceIds.IdRes.registerButton) {
			View contentView = getContentView();
			// Only the account is trimmed; the password is used exactly as typed.
			String email = ((TextView) contentView.findViewById(ResourceIds.IdRes.registerEmailInput)).getText().toString().trim();
			String pass = ((TextView) contentView.findViewById(ResourceIds.IdRes.registerPasswordInput)).getText().toString();

			// Tools.isValidPassword checks the password again at submit time. When it fails, no
			// request is sent and the page is not paused.
			if (Tools.isValidPassword(getHostContext(), pass)) {
				pause();

				// The request tag goes to addRequestTag, and pause() here is undone by resume() as
				// the callback's first step.
				addRequestTag(LoginSession.register(email, pass, new KTAccountManager.KTLoginListener() {

					@Override
					public void onLoginResult(boolean success, KTUser user, KTError error) {

						resume();
						// A successful registration leads to profile editing rather than
						// finishLogin, and the settings are passed on.
						if (success) {
							HashMap<String, Object> extra = new HashMap<String, Object>();
							extra.put("login_settings", loginSettings);
							ProfileEditFragment page = new ProfileEditFragment(getHostContext(), null, extra);
							openPage(getHostContext(), page);
						} else {
							// Code 150211 shows the fixed registerFailed string; any other error
							// goes to CoreUtils.showError.
							if (error.code == 150211) {
								AppUtils.showToast(ResourceIds.StringRes.registerFailed);
							} else {
								CoreUtils.showError(error);
							}
						}

					}
				}));

			}

		} else if (id == ResourceIds.IdRes.phoneLoginButton) {
			HashMap<String, Object> extra = new HashMap<String, Object>();
			// PhoneLoginPage receives the same settings under "login_settings", which its
			// constructor reads.
			extra.put("login_settings", loginSettings);
			PhoneLoginPage page = new PhoneLoginPage(getHostContext(), null, extra);
			openPage(getHostContext(), page);

		}
	}

}
