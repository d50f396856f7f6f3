/*
 * Logs in with an account name and a password, pre-filling the account and the country code that
 * LoginSession saved earlier. Submit pauses the page, calls LoginSession.loginWithPassword and
 * resumes inside the callback. Success goes through finishLogin, and repeated failures with code
 * 150202 on the same account open a dialog offering a password reset. The forgot link and that
 * dialog both open ResetPasswordPage with the same LoginSettings.
 */
package com.elmetia.account.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.kryptanium.event.EventBus;
import com.elmetia.core.CountryCodeHelper;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.login.LoginSession;
import com.elmetia.login.LoginSettings;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.open.KTUser;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.AppUtils;
import com.elmetia.widget.AlertDialogBuilder;

import java.util.HashMap;

/**
 * 密码登录设置页
 */
public class PasswordLoginPage extends AccountInputPage {
	/**
	 * failCount and lastAccount together decide when the retry dialog appears. They live only as
	 * long as this page, and onDestroy clears lastAccount.
	 */
	private int failCount = 0;
	private String lastAccount;
	final boolean isApi12OrNewer = Build.VERSION.SDK_INT >= 12;

	/**
	 * 登录设置
	 */
	private LoginSettings loginSettings;

	public PasswordLoginPage(Context context, Intent intent, HashMap<String, Object> savedValues) {
		super(context, intent, savedValues);
		// savedValues must hold the LoginSettings, because createHeaderView, getStyle and both
		// reset-page launches read or pass it.
		loginSettings = (LoginSettings) savedValues.get("login_settings");
		EventBus.register(this, "elmetia.notification.login.sns.request");
	}

	/**
	 * Cancel only closes the dialog. Reset opens ResetPasswordPage, the SMS password reset, with
	 * the same login settings.
	 */
	private void showRetryDialog() {
		Context context = getHostContext();
		AlertDialogBuilder adb = new AlertDialogBuilder(context, ResourceIds.LayoutRes.alert_dialog);
		adb.setMessage(context.getString(ResourceIds.StringRes.login_failed_prompt));
		adb.setNegativeButton(context.getString(ResourceIds.StringRes.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		adb.setPositiveButton(context.getString(ResourceIds.StringRes.reset_password), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("login_settings", loginSettings);
				ResetPasswordPage nextPage = new ResetPasswordPage(getHostContext(), null, params);
				openPage(getHostContext(), nextPage);
			}
		});
		adb.show();
	}

	@Override
	protected View createHeaderView(Context context) {
		// The header is built when game login is off or mode is 1, the same condition
		// LoginMethodPage uses to skip its game-login layout.
		boolean gameLogin = LoginSession.isGameLoginEnabled() && loginSettings.mode != 1;
		if (!gameLogin) {
			TabbarFactory.BarOptions options = new TabbarFactory.BarOptions();
			options.leftEnabled = true;
			options.title = context.getString(ResourceIds.StringRes.password_login_title);
			return TabbarFactory.createActionBar(context, this, options);
		}
		return null;
	}

	@Override
	protected void onViewCreated(Context context, View view) {
		super.onViewCreated(context, view);
		// A saved country ISO replaces the default country code, and refreshCountryCode updates
		// the country-code view to match.
		String countryIso = LoginSession.getLastCountryIso();
		if (!TextUtils.isEmpty(countryIso)) {
			countryCode = CountryCodeHelper.findByIso(context, countryIso);
			refreshCountryCode();
		}
		// The last saved account is pre-filled only when one exists.
		String name = LoginSession.getSavedAccount();
		if (name != null) {
			((EditText) view.findViewById(ResourceIds.IdRes.password_login_account)).setText(name);
			if (isApi12OrNewer) {
			}
		}
	}

	@Override
	protected void onContentReady(Context context, View view, int action) {

	}

	@Override
	protected int[] getClickViewIds() {
		return new int[] { ResourceIds.IdRes.password_login_submit, ResourceIds.IdRes.password_login_forgot,
		        ResourceIds.IdRes.password_login_back, ResourceIds.IdRes.password_login_country_code };
	}

	@Override
	protected int getLayoutId() {
		return ResourceIds.LayoutRes.password_login;
	}

	@Override
	public void onDestroy(Context context) {
		lastAccount = null;
		super.onDestroy(context);
	}

	@Override
	protected int getPasswordInputId() {
		return 0;
	}

	@Override
	protected int getStyle() {
		return loginSettings.style;
	}

	@Override
	protected int getCountryCodeViewId() {
		return ResourceIds.IdRes.password_login_country_code;
	}

	@Override
	protected int getSendCodeViewId() {
		return 0;
	}

	@Override
	protected int getSubmitViewId() {
		return ResourceIds.IdRes.password_login_submit;
	}

	@Override
	protected int getAccountInputId() {
		return ResourceIds.IdRes.password_login_account;
	}

	@Override
	protected int getSecretInputId() {
		return ResourceIds.IdRes.password_login_password;
	}

	@Override
	protected int getSmsCodeType() {
		return 0;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		int viewId = view.getId();
		if (viewId == ResourceIds.IdRes.password_login_submit) {
			hideKeyboard();
			View contentView = getContentView();
			EditText etAccountName = (EditText) contentView.findViewById(ResourceIds.IdRes.password_login_account);
			// The account and password are read exactly as typed, without trimming.
			final String account = etAccountName.getEditableText().toString();
			EditText etPassword = (EditText) contentView.findViewById(ResourceIds.IdRes.password_login_password);
			final String password = etPassword.getEditableText().toString();
			// pause() is matched by resume() as the first step of the callback, whatever the
			// result.
			pause();
			LoginSession.loginWithPassword(countryCode, account, password, new KTAccountManager.KTLoginListener() {

				@Override
				public void onLoginResult(boolean success, KTUser user, KTError error) {
					resume();
					if (success) {
						AppUtils.showToast(ResourceIds.StringRes.login_success);
						LoginSession.finishLogin(getHostContext(), loginSettings, PasswordLoginPage.this);
					} else if (error.code == 150202) {
						failCount++;
						if (account.equals(lastAccount)) {
							if (failCount >= 2) {
								failCount = 0;
								showRetryDialog();
							} else {
								AppUtils.showToast(error.description);
							}
						} else {
							lastAccount = account;
							AppUtils.showToast(error.description);
						}
					} else {
						AppUtils.showToast(error.description);
					}
				}
			});
		} else if (viewId == ResourceIds.IdRes.password_login_forgot) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("login_settings", loginSettings);
			ResetPasswordPage nextPage = new ResetPasswordPage(getHostContext(), null, params);
			openPage(getHostContext(), nextPage);
		} else if (viewId == ResourceIds.IdRes.password_login_back) {
			onEnter(getHostContext());
		}
	}
}
