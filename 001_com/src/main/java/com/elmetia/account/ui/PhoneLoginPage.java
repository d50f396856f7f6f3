/*
 * Logs in with a phone number, an SMS verification code and a password. Country-code and send-code
 * handling come from AccountInputPage through the id getters. onViewCreated pre-fills the number
 * from the device after removing the SIM country's dial prefix, resets the SMS code controller and
 * wires a text link to CoreUtils.createLinkedPage. Submit validates the code, pauses the page and,
 * on success, opens ProfileEditFragment with the same LoginSettings. The login-or-register finish
 * event leaves the page.
 */
package com.elmetia.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.kryptanium.util.KeyboardUtil;
import com.kryptanium.util.SysUtils;
import com.elmetia.core.CountryCodeHelper;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.login.LoginSession;
import com.elmetia.login.LoginSettings;
import com.elmetia.model.CountryCode;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.open.KTUser;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.AppUtils;
import com.elmetia.tools.Tools;
import com.elmetia.widget.KTLinkableTextView;

import java.util.HashMap;

/**
 * 使用电话登录
 */
public class PhoneLoginPage extends AccountInputPage {

	/**
	 * 登录设置
	 */
	private LoginSettings loginSettings;

	public PhoneLoginPage(Context context, Intent intent, HashMap<String, Object> savedValues) {
		super(context, intent, savedValues);
		EventBus.register(this, "com.elmetia.notification.account.loginorregister.finish");

		// The only caller in these files, RegisterPage, passes a map that holds "login_settings".
		// onViewCreated and getStyle read loginSettings.
		if (savedValues != null) {
			this.loginSettings = (LoginSettings) savedValues.get("login_settings");
		}
	}

	private void reloadView() {
		final View view = getContentView();

	}

	@Override
	protected View createHeaderView(Context context) {
		TabbarFactory.BarOptions options = new TabbarFactory.BarOptions();
		options.leftEnabled = true;
		options.title = context.getString(ResourceIds.StringRes.phone_login_title);
		return TabbarFactory.createActionBar(context, this, options);
	}

	@Override
	protected void onViewCreated(final Context context, final View view) {
		super.onViewCreated(context, view);
		Activity activity = (Activity) context;
		// In mode 1 the close button is re-laid-out, centred horizontally with an 8 dp top margin.
		if (loginSettings.mode == 1) {
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			        LinearLayout.LayoutParams.WRAP_CONTENT);
			int margin = KeyboardUtil.dipToPx(getHostContext(), 8.0F);
			lParams.setMargins(0, margin, 0, 0);
			lParams.gravity = Gravity.CENTER_HORIZONTAL;
			View closeButton = view.findViewById(ResourceIds.IdRes.phone_login_close);
			closeButton.setLayoutParams(lParams);
		}
		String num = SysUtils.getPhoneNumber(context);
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Activity.TELEPHONY_SERVICE);
		String simCountryIso = manager.getSimCountryIso();
		// The country is looked up from the SIM's ISO code. If no match is found, the phone field
		// is left as the layout has it.
		CountryCode cc = CountryCodeHelper.findByIso(context, simCountryIso);
		if (cc != null) {
			if (!TextUtils.isEmpty(num)) {
				String prefix = "+" + cc.dialCode;
				// Example: with dial code 33 and a device number "+33612345678", every "+33" is
				// removed, leaving "612345678". A number without that prefix is used unchanged.
				if (num.contains(prefix)) {
					num = num.replace(prefix, "");
				}
				((TextView) view.findViewById(ResourceIds.IdRes.phone_login_phone)).setText(num);
			}
		}
		getSmsCodeController().reset();
		final KTLinkableTextView linkView = (KTLinkableTextView) view.findViewById(ResourceIds.IdRes.phone_login_link);
		String altText = activity.getString(ResourceIds.StringRes.phone_login_link_text);
		final String alias = activity.getString(ResourceIds.StringRes.phone_login_link_label);
		// The alias is registered as a link before the full text is set. The listener acts only
		// when the clicked text equals that alias, hiding the keyboard and then opening the linked
		// page.
		linkView.addLink(alias);
		linkView.setOnLinkClickListener(new KTLinkableTextView.OnLinkClickListener() {

			@Override
			public void onLinkClick(View textView, String clickedText) {
				if (alias.equals(clickedText)) {
					KeyboardUtil.hideKeyboard(view);
					openPage(CoreUtils.createLinkedPage(getHostContext(), PhoneLoginPage.this));
					linkView.invalidate();
				}
			}
		});
		linkView.setLinkableText(altText);
	}

	@Override
	protected void onContentReady(Context context, View view, int action) {

	}

	@Override
	protected void onDataUpdated(Event event) {
		super.onDataUpdated(event);
		if (event.matches("com.elmetia.notification.account.loginorregister.finish")) {
			// 登陆完成的通知,退出该页面
			onEnter(getHostContext());
		}
	}

	@Override
	protected int[] getClickViewIds() {
		return new int[] { ResourceIds.IdRes.phone_login_submit, ResourceIds.IdRes.phone_login_country_code,
		        ResourceIds.IdRes.phone_login_send_code, ResourceIds.IdRes.phone_login_close };
	}

	@Override
	protected int getLayoutId() {
		return ResourceIds.LayoutRes.phone_login;
	}

	@Override
	protected int getPasswordInputId() {
		return ResourceIds.IdRes.phone_login_password;
	}

	@Override
	protected int getStyle() {
		return loginSettings.style;
	}

	@Override
	protected int getCountryCodeViewId() {
		return ResourceIds.IdRes.phone_login_country_code;
	}

	@Override
	protected int getSendCodeViewId() {
		return ResourceIds.IdRes.phone_login_send_code;
	}

	@Override
	protected int getSubmitViewId() {
		return ResourceIds.IdRes.phone_login_submit;
	}

	@Override
	protected int getAccountInputId() {
		return ResourceIds.IdRes.phone_login_phone;
	}

	@Override
	protected int getSecretInputId() {
		return ResourceIds.IdRes.phone_login_code;
	}

	@Override
	protected int getSmsCodeType() {
		// Passes the same SMS code type as PasswordLoginPage; ResetPasswordPage passes 2.
		return 0;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		int viewId = view.getId();
		if (viewId == ResourceIds.IdRes.phone_login_submit) {
			reloadView();
			TextView tvPhone = (TextView) getContentView().findViewById(getAccountInputId());
			// Phone, password and code are read untrimmed. Only the code is validated, and an
			// invalid code sends no request.
			final String phone = tvPhone.getText().toString();
			TextView etPassword = (TextView) getContentView().findViewById(getPasswordInputId());
			String password = etPassword.getText().toString();
			TextView tvVcode = (TextView) getContentView().findViewById(getSecretInputId());
			String vcode = tvVcode.getText().toString();
			if (Tools.isValidVerifyCode(getHostContext(), vcode)) {
				pause();
				KTAccountManager.KTLoginListener listener = new KTAccountManager.KTLoginListener() {

					@Override
					public void onLoginResult(boolean success, KTUser user, KTError error) {
						resume();
						// Success does not call finishLogin here. It continues to
						// ProfileEditFragment, which receives the same settings.
						if (success) {
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("login_settings", loginSettings);
							// 账号设置基本资料页
							ProfileEditFragment nextPage = new ProfileEditFragment(getHostContext(), null, params);
							openPage(getHostContext(), nextPage);
						} else {
							AppUtils.showToast(error.description);
						}
					}
				};
				// The request tag from loginWithPhone goes to addRequestTag, as in RegisterPage.
				addRequestTag(LoginSession.loginWithPhone(countryCode, phone, vcode, password, listener));
			}
		} else if (viewId == ResourceIds.IdRes.phone_login_close) {
			onEnter(getHostContext());
		}
	}
}
