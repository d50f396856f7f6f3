package com.elmetia.account.form;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.elmetia.account.api.AccountApi;
import com.elmetia.core.CountryCodeHelper;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.model.CountryCode;
import com.elmetia.page.BaseItemView;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.AppUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Base of a phone form: a phone number in the device's region, an SMS verify code sent with the
 * page type as its action, an optional password, and clear and cancel buttons. The subclass sends
 * the form on its submit button. A view id of 0 means the form has no such view.
 */
public abstract class PhoneFormPage extends BaseItemView {

	protected CountryCode region;

	public PhoneFormPage(Context context, Intent intent, HashMap<String, Object> dataMap) {
		super(context, intent, dataMap);
		// The region starts from the default locale's country. With no match, the first entry of
		// the full list is used, so that list must not be empty.
		region = CountryCodeHelper.findByIso(context, Locale.getDefault().getCountry());
		if (region == null) {
			region = CountryCodeHelper.getAll(context).get(0);
		}
	}

	protected abstract int getTitleViewId();

	protected abstract int getPhoneViewId();

	protected abstract int getCodeViewId();

	protected abstract int getPasswordViewId();

	protected abstract int getSendCodeViewId();

	protected abstract int getSubmitButtonId();

	protected abstract int getClearButtonId();

	protected abstract int getCancelButtonId();

	/**
	 * The action sent with the SMS code request, e.g. 1 to bind a phone.
	 */
	protected abstract int getPageType();

	/**
	 * Lets the subclass set up each form view: index 0 title, 1 phone, 2 code, 3 password.
	 */
	protected abstract void onBindItem(Context context, View itemView, int index);

	@Override
	protected void onContentReady(Context context, View rootView, int style) {
		super.onContentReady(context, rootView, style);
		// Array positions are the indexes onBindItem receives: 0 title, 1 phone, 2 code, 3
		// password. An id of 0 skips that view.
		int[] ids = { getTitleViewId(), getPhoneViewId(), getCodeViewId(), getPasswordViewId() };
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] != 0) {
				onBindItem(context, rootView.findViewById(ids[i]), i);
			}
		}
		// The send-code view has no id-0 check, so every subclass must return a real view id here.
		View sendCode = rootView.findViewById(getSendCodeViewId());
		sendCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCode(v);
			}
		});
	}

	private void sendCode(final View button) {
		// A phone that is empty after trimming shows the input-required toast and sends no
		// request.
		String phone = ((TextView) getContentView().findViewById(getPhoneViewId())).getText().toString().trim();
		if (phone.length() == 0) {
			AppUtils.showToast(ResourceIds.StringRes.inputRequired);
			return;
		}
		// The button stays disabled until the request completes, whether it succeeds or fails, so
		// repeated taps cannot send more codes.
		button.setEnabled(false);
		addRequestTag(AccountApi.sendVerifyCode(region.dialCode, phone, getPageType(), new KTNetRequestListener() {
			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object error) {
				button.setEnabled(true);
				if (!success) {
					CoreUtils.showError(error);
				}
			}
		}));
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == getClearButtonId()) {
			((TextView) getContentView().findViewById(getPhoneViewId())).setText("");
		} else if (id == getCancelButtonId()) {
			exitPage(getHostContext(), null, null);
		}
	}
}
