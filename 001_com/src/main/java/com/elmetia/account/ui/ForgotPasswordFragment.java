/*
 * Takes an email address, asks the server to send a password-reset mail to it, and also opens
 * ResetPasswordPage. The page pauses while AccountApi.forgetPassword runs, and its listener
 * resumes it. On success the listener shows a dialog that cannot be cancelled, and its OK calls
 * onEnter; on failure it passes userData to CoreUtils.showError. loginSettings, read from the
 * constructor's map, sets the page style and is handed on to ResetPasswordPage.
 */
package com.elmetia.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.kryptanium.util.KeyboardUtil;
import com.elmetia.account.api.AccountApi;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.core.tabbar.TabbarFactory.BarOptions;
import com.elmetia.login.LoginSettings;
import com.elmetia.page.BaseItemView;
import com.elmetia.res.ResourceIds.IdRes;
import com.elmetia.res.ResourceIds.LayoutRes;
import com.elmetia.res.ResourceIds.StringRes;
import com.elmetia.tools.AppUtils;
import com.elmetia.validation.FormValidator;
import com.elmetia.validation.FieldValidator;
import com.elmetia.validation.ValidationRules;
import com.elmetia.widget.AlertDialogBuilder;

import java.util.HashMap;

public class ForgotPasswordFragment extends BaseItemView {

	private FormValidator validator;

	private LoginSettings loginSettings;

	public ForgotPasswordFragment(Context context, Intent intent, HashMap<String, Object> param) {
		super(context, intent, param);

		// With a null map or no login_settings entry, loginSettings stays null, yet getStyle reads
		// loginSettings.style, so callers must supply it.
		if (param != null) {
			loginSettings = (LoginSettings) param.get("login_settings");
		}
	}

	@Override
	protected void onContentReady(Context context, View view, int style) {
		super.onContentReady(context, view, style);
		
		// The required rule only checks that the field is not empty; the address format is checked
		// later, in validateEmail, on each click.
		validator = new FormValidator(view.findViewById(IdRes.forgot_password_submit));
		FieldValidator input = new FieldValidator((TextView) view.findViewById(IdRes.forgot_password_email_input));
		input.addRule(ValidationRules.requiredRule());
		validator.addField(input);
		validator.bind();
	}

	@Override
	protected View createHeaderView(Context pContext) {
		BarOptions options = new BarOptions();
		options.leftEnabled = true;
		options.title = pContext.getString(StringRes.forgot_password_title);
		return TabbarFactory.createActionBar(pContext, this, options);
	}

	@Override
	protected int getLayoutId() {
		return LayoutRes.forgot_password_page;
	}

	@Override
	protected int[] getClickViewIds() {
		return new int[] { IdRes.forgot_password_submit, IdRes.forgot_password_register };
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The host context must be an Activity for this cast. It is final so the listener and the
		// dialog button can use it.
		final Activity activity = (Activity) getHostContext();
		if (viewId == IdRes.forgot_password_submit) {
			KeyboardUtil.hideKeyboard(v);
			final String email = ((EditText) getContentView().findViewById(IdRes.forgot_password_email_input)).getEditableText().toString();
			// validateEmail shows its own toast on failure, so this branch just does nothing when
			// it returns false.
			if (validateEmail(activity, email)) {
				// resume is the first step in the listener on both success and failure, so every
				// pause here is matched.
				pause();
				// The int that execute returns is given to addRequestTag.
				addRequestTag(AccountApi.forgetPassword(email, new KTNetRequestListener() {

					@Override
					public void onNetRequestComplete(KTNetRequest request, boolean success, Object responseObject, Object userData) {
						resume();
						if (success) {
							AlertDialogBuilder builder = new AlertDialogBuilder(activity, LayoutRes.alert_dialog);

							// Puts the typed address into the reset_email_sent_format string as
							// its argument.
							String sendToEmail = String.format(activity.getString(StringRes.reset_email_sent_format), email);
							builder.setMessage(sendToEmail);
							builder.setPositiveButton(StringRes.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									onEnter(activity);
								}
							});
							// Without this, dismissing the dialog would skip onEnter; now OK is
							// the only way out.
							builder.setCancelable(false);
							builder.show();
						} else {
							CoreUtils.showError(userData);
						}
					}
				}));
			}
		} else if (viewId == IdRes.forgot_password_register) {
			HashMap<String, Object> param = new HashMap<String, Object>();
			// ResetPasswordPage receives the same login settings as this page.
			param.put("login_settings", loginSettings);

			ResetPasswordPage page = new ResetPasswordPage(getHostContext(), null, param);
			openPage(getHostContext(), page);
		}
	}

	@Override
	protected int getStyle() {
		return loginSettings.style;
	}

	private boolean validateEmail(Context context, String email) {
		// An empty address gets its own toast, email_required, before the pattern is tried.
		if (email == null || email.length() < 1) {
			AppUtils.showToast(StringRes.email_required);
			return false;
		}

		if (email.matches("^([a-zA-Z0-9_.-])+@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$")) {
			return true;
		}

		AppUtils.showToast(StringRes.invalid_email_format);
		return false;
	}
}
