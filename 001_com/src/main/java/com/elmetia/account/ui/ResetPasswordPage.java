/*
 * Resets a password with a phone number, an SMS verification code and a new password.
 * AccountInputPage supplies the country-code and send-code controls, and getSmsCodeType returns 2
 * where the login pages return 0. Submit validates the code with Tools.isValidVerifyCode, then
 * calls AccountApi.resetPasswordBySms with the selected country's dial code. On success the page
 * calls onEnter and shows a success toast; otherwise CoreUtils.showError reports the error.
 */
package com.elmetia.account.ui;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.kryptanium.util.KeyboardUtil;
import com.elmetia.account.api.AccountApi;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.login.LoginSettings;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.AppUtils;
import com.elmetia.tools.Tools;

import java.util.HashMap;

/**
 * 通过短信验证码重置密码
 */
public class ResetPasswordPage extends AccountInputPage {

	/**
	 * 登录设置
	 */
	private LoginSettings loginSettings;

	public ResetPasswordPage(Context context, Intent intent, HashMap<String, Object> savedValues) {
		super(context, intent, savedValues);
		// Both launches in these files, PasswordLoginPage's forgot link and its retry dialog, pass
		// "login_settings". onViewCreated and getStyle read it.
		if (savedValues != null) {
			this.loginSettings = (LoginSettings) savedValues.get("login_settings");
		}
	}

	@Override
	protected View createHeaderView(Context context) {
		TabbarFactory.BarOptions options = new TabbarFactory.BarOptions();
		options.leftEnabled = true;
		options.title = context.getString(ResourceIds.StringRes.password_reset_title);
		return TabbarFactory.createActionBar(context, this, options);
	}

	@Override
	protected void onViewCreated(Context context, View view) {
		super.onViewCreated(context, view);
		// In mode 1 the close button is centred with a 20 dp top margin, wider than the 8 dp
		// PhoneLoginPage uses.
		if (loginSettings.mode == 1) {
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			        LinearLayout.LayoutParams.WRAP_CONTENT);
			int margin = KeyboardUtil.dipToPx(getHostContext(), 20.0F);
			lParams.setMargins(0, margin, 0, 0);
			lParams.gravity = Gravity.CENTER_HORIZONTAL;
			View closeButton = view.findViewById(ResourceIds.IdRes.reset_password_close);
			closeButton.setLayoutParams(lParams);
		}
	}

	@Override
	protected void onContentReady(Context context, View view, int action) {

	}

	@Override
	protected int[] getClickViewIds() {
		return new int[] { ResourceIds.IdRes.reset_password_submit, ResourceIds.IdRes.reset_password_close,
		        ResourceIds.IdRes.reset_password_country_code, ResourceIds.IdRes.reset_password_send_code };
	}

	@Override
	protected int getLayoutId() {
		return ResourceIds.LayoutRes.reset_password;
	}

	@Override
	protected int getPasswordInputId() {
		return ResourceIds.IdRes.reset_password_password;
	}

	@Override
	protected int getStyle() {
		return loginSettings.style;
	}

	@Override
	protected int getCountryCodeViewId() {
		return ResourceIds.IdRes.reset_password_country_code;
	}

	@Override
	protected int getSendCodeViewId() {
		return ResourceIds.IdRes.reset_password_send_code;
	}

	@Override
	protected int getSubmitViewId() {
		return ResourceIds.IdRes.reset_password_submit;
	}

	@Override
	protected int getAccountInputId() {
		return ResourceIds.IdRes.reset_password_phone;
	}

	@Override
	protected int getSecretInputId() {
		return ResourceIds.IdRes.reset_password_code;
	}

	@Override
	protected int getSmsCodeType() {
		// This SMS code type is passed to the base page; the login pages here pass 0.
		return 2;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		int viewId = view.getId();
		if (viewId == ResourceIds.IdRes.reset_password_submit) {
			TextView tvPhone = (TextView) getContentView().findViewById(getAccountInputId());
			// Phone, code and new password are read untrimmed. Only the code is checked before the
			// request.
			String account = tvPhone.getText().toString();

			TextView tvVcode = (TextView) getContentView().findViewById(getSecretInputId());
			String vcode = tvVcode.getText().toString();

			TextView etPassword = (TextView) getContentView().findViewById(getPasswordInputId());
			String pwd = etPassword.getText().toString();

			if (Tools.isValidVerifyCode(getHostContext(), vcode)) {
				// The selected countryCode must be set, because its dialCode is read directly. The
				// arguments go in the order dial code, phone, new password, code.
				AccountApi.resetPasswordBySms(countryCode.dialCode, account, pwd, vcode, new KTNetRequestListener() {

					@Override
					public void onNetRequestComplete(KTNetRequest req, boolean success, Object result, Object error) {
						if (success) {
							// onEnter runs before the toast, and the toast text is resolved
							// through getHostContext afterwards.
							onEnter(getHostContext());
							AppUtils.showToast(getHostContext().getResources().getString(ResourceIds.StringRes.password_reset_success));
						} else {
							CoreUtils.showError(error);
						}
					}
				});
			}
		} else if (viewId == ResourceIds.IdRes.reset_password_close) {
			onEnter(getHostContext());
		}
	}
}
