/*
 * Drives the account login screen: it builds the form, checks input, sends the login request and
 * opens other account pages. onViewCreated wires a FormValidator to the account and password
 * fields and pre-fills the last saved account. A tap on the login button runs validateInput, then
 * LoginSession.login. A failure callback counts credential errors, and a second error on the same
 * account offers a password reset. The other two buttons open ForgotPasswordFragment or
 * PasswordLoginPage, passing the same LoginSettings under "login_settings".
 */
package com.elmetia.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kryptanium.event.EventBus;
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
import com.elmetia.widget.AlertDialogBuilder;

import java.util.HashMap;

public class LoginPage extends BaseItemView {
	/**
	 * Counts failures with error code 150202. It is reset to 0 only after the reset dialog is
	 * shown, not when the account changes.
	 */
	private int failedLoginCount = 0;
	/**
	 * Account of the previous 150202 failure. A repeat failure on this same account can trigger
	 * the reset dialog.
	 */
	private String lastAccount;
	private FormValidator inputForm;
	private LoginSettings loginSettings;

	public LoginPage(Context c, Intent data, HashMap<String, Object> extra) {
		super(c, data, extra);

		// getStyle and createHeaderView read this without a null check, so the extra map must
		// carry a LoginSettings under "settings".
		loginSettings = (LoginSettings) extra.get("settings");
		EventBus.register(this, "elmetia.notification.login.sns.request");
	}

	/**
	 * Local check run before any request. The context must be an Activity because of the cast. A
	 * null or empty account or password shows the input-required toast. Otherwise the password
	 * must measure 6 to 18 by Tools.getTextLength; for example, a 5-character password shows the
	 * length toast formatted with 6 and 18 and returns false.
	 */
	private boolean validateInput(Context context, String account, String password) {

		Activity a = (Activity) context;
		if (account != null && account.length() >= 1) {
			if (password != null && password.length() >= 1) {
				if (Tools.getTextLength(password) > 18 || Tools.getTextLength(password) < 6) {
					AppUtils.showToast(String.format(a.getString(ResourceIds.StringRes.passwordLengthFormat), 6, 18));
					return false;
				}

				return true;
			}
			AppUtils.showToast(ResourceIds.StringRes.inputRequired);
			return false;
		}
		AppUtils.showToast(ResourceIds.StringRes.inputRequired);
		return false;

	}

	// Offers to open the forgot-password page after repeated failed logins
	private void showResetPasswordDialog() {
		Context ctx = getHostContext();
		AlertDialogBuilder builder = new AlertDialogBuilder(ctx, ResourceIds.LayoutRes.alertDialog);
		builder.setTitle(ctx.getString(ResourceIds.StringRes.resetPasswordPrompt));
		// The positive slot carries the cancel label and its listener does nothing. The negative
		// slot holds the forgot-password action.
		builder.setPositiveButton(ctx.getString(ResourceIds.StringRes.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setNegativeButton(ctx.getString(ResourceIds.StringRes.forgotPassword), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				HashMap<String, Object> extra = new HashMap<String, Object>();
				extra.put("login_settings", loginSettings);
				ForgotPasswordFragment p = new ForgotPasswordFragment(getHostContext(), null, extra);
				openPage(getHostContext(), p);
			}
		});

		builder.show();

	}

	@Override
	protected View createHeaderView(Context context) {

		// The header is dropped only when a session is already logged in and displayMode is not 1.
		// A logged-out user always gets the action bar, and so does displayMode 1.
		boolean hideHeader = LoginSession.isLoggedIn() && loginSettings.displayMode != 1;
		if (!hideHeader) {
			TabbarFactory.BarOptions options = new TabbarFactory.BarOptions();
			options.leftEnabled = true;
			options.title = context.getString(ResourceIds.StringRes.loginTitle);

			return TabbarFactory.createActionBar(context, this, options);
		}
		return null;
	}

	@Override
	protected void onViewCreated(Context context, View view) {
		super.onViewCreated(context, view);

		inputForm = new FormValidator(view.findViewById(ResourceIds.IdRes.loginButton));

		FieldValidator accoutRange = new FieldValidator((TextView) view.findViewById(ResourceIds.IdRes.loginAccountInput));
		accoutRange.addRule(FormatRule.getInstance());
		// Account input gets the format rule plus a 2 to 30 length rule. The password rules come
		// from CoreUtils.applyInputRules.
		accoutRange.addRule(new LengthRule(2, 30));

		FieldValidator passwordRange = new FieldValidator((TextView) view.findViewById(ResourceIds.IdRes.loginPasswordInput));
		CoreUtils.applyInputRules(passwordRange);
		inputForm.addField(accoutRange);
		inputForm.addField(passwordRange);
		
		EditText accountEditText = (EditText) view.findViewById(ResourceIds.IdRes.loginAccountInput);
		if(accountEditText != null){
			String savedAccount = LoginSession.getSavedAccount();
			if(!TextUtils.isEmpty(savedAccount)){
				accountEditText.setText(savedAccount);
			}
		}
		
		// bind runs last, after both fields are registered and the saved account text is set.
		inputForm.bind();
	}

	@Override
	protected void onContentReady(Context context, View rootView, int state) {

	}

	@Override
	protected int[] getClickViewIds() {

		return new int[] { ResourceIds.IdRes.loginButton, ResourceIds.IdRes.forgotPasswordButton, ResourceIds.IdRes.passwordLoginButton };
	}

	@Override
	protected int getLayoutId() {

		return ResourceIds.LayoutRes.loginPage;
	}

	@Override
	public void onDestroy(Context context) {
		// Forgets the tracked account so a later page instance starts without it. failedLoginCount
		// is not cleared here.
		lastAccount = null;
		super.onDestroy(context);
	}

	@Override
	protected int getStyle() {
		return loginSettings.style;
	}

	@Override
	public void onClick(View v) {

		Activity a = (Activity) getHostContext();
		int id = v.getId();
		if (id == ResourceIds.IdRes.loginButton) {
			hideKeyboard();
			View container = getContentView();
			final String account = ((EditText) container.findViewById(ResourceIds.IdRes.loginAccountInput)).getEditableText().toString();
			String pass = ((EditText) container.findViewById(ResourceIds.IdRes.loginPasswordInput)).getEditableText().toString();
		
			if (validateInput(a, account, pass)) {
				// pause() blocks the page while the request is in flight. resume() is the
				// callback's first step, so it runs on both success and failure. addRequestTag
				// keeps the handle returned by login.
				pause();
				addRequestTag(LoginSession.login(account, pass, new KTAccountManager.KTLoginListener() {

					@Override
					public void onLoginResult(boolean success, KTUser user, KTError error) {

						resume();
						if (success) {
							AppUtils.showToast(ResourceIds.StringRes.loginSuccess);
							LoginSession.finishLogin(getHostContext(), loginSettings, LoginPage.this);
						} else {
							// Trace for code 150202 on account X: the first failure sets count 1
							// and lastAccount to X, then toasts. A second failure on X makes count
							// 2, shows the reset dialog and sets count to 0. Any other code only
							// toasts the error description.
							if (error.code == 150202) {
								failedLoginCount++;
								if (account.equals(lastAccount)) {
									if (failedLoginCount >= 2) {
										showResetPasswordDialog();
										failedLoginCount = 0;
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
					}
				}));
			}

		} else if (id == ResourceIds.IdRes.forgotPasswordButton) {
			HashMap<String, Object> extra = new HashMap<String, Object>();
			extra.put("login_settings", loginSettings);
			ForgotPasswordFragment page = new ForgotPasswordFragment(getHostContext(), null, extra);
			openPage(getHostContext(), page);
		} else if (id == ResourceIds.IdRes.passwordLoginButton) {
			HashMap<String, Object> extra = new HashMap<String, Object>();
			extra.put("login_settings", loginSettings);
			// Opens the alternate password-login page with the same settings.
			PasswordLoginPage page = new PasswordLoginPage(getHostContext(), null, extra);
			openPage(getHostContext(), page);
		}
	}

}
