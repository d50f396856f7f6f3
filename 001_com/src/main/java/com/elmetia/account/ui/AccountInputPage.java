/*
 * Runs the SMS-code forms that take a phone number. The region starts from the device locale's
 * country. onViewCreated shows its dial code and ties the submit view to a required check on each
 * input the subclass names. onClick handles two views: the country code view opens a picker that
 * replaces the region, and the send-code view starts a countdown and asks the server for a code of
 * type getSmsCodeType. A failed request undoes the countdown. onDestroy stops any countdown still
 * running.
 */
package com.elmetia.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.elmetia.account.api.AccountApi;
import com.elmetia.core.CountryCodeHelper;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.model.CountryCode;
import com.elmetia.page.BaseItemView;
import com.elmetia.res.R;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.AppUtils;
import com.elmetia.validation.FieldValidator;
import com.elmetia.validation.FormValidator;
import com.elmetia.validation.ValidationRules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Base of the phone-number forms: the country code picker, the SMS code button with its
 * countdown, and a submit button enabled only while the account, code or password fields are
 * filled. A view id of 0 means the form has no such view.
 */
public abstract class AccountInputPage extends BaseItemView {

	/**
	 * The region whose dial code is sent with the phone number; the picker replaces it and
	 * refreshCountryCode shows it.
	 */
	protected CountryCode countryCode;
	private SmsCodeController smsCodeController = new SmsCodeController();

	public AccountInputPage(Context context, Intent intent, HashMap<String, Object> savedValues) {
		super(context, intent, savedValues);
		// The locale's country may match no entry, and then the first code of the full list is
		// used, so that list must not be empty.
		countryCode = CountryCodeHelper.findByIso(context, Locale.getDefault().getCountry());
		if (countryCode == null) {
			countryCode = CountryCodeHelper.getAll(context).get(0);
		}
	}

	protected abstract int getCountryCodeViewId();

	protected abstract int getSendCodeViewId();

	protected abstract int getSubmitViewId();

	protected abstract int getAccountInputId();

	protected abstract int getSecretInputId();

	protected abstract int getPasswordInputId();

	/**
	 * The action sent with the SMS code request: 0 login or register, 2 password reset.
	 */
	protected abstract int getSmsCodeType();

	/**
	 * Lets subclasses reach the same countdown that onClick and onDestroy use.
	 */
	protected SmsCodeController getSmsCodeController() {
		return smsCodeController;
	}

	@Override
	protected void onViewCreated(Context context, View view) {
		super.onViewCreated(context, view);
		refreshCountryCode();
		// Inputs whose id is 0 are skipped; each remaining one must be filled, and bind runs only
		// after all fields are added.
		FormValidator form = new FormValidator(view.findViewById(getSubmitViewId()));
		for (int id : new int[] { getAccountInputId(), getSecretInputId(), getPasswordInputId() }) {
			if (id != 0) {
				FieldValidator field = new FieldValidator((TextView) view.findViewById(id));
				field.addRule(ValidationRules.requiredRule());
				form.addField(field);
			}
		}
		form.bind();
	}

	/**
	 * Called after the view is created and after each picker choice; a dial code of 44 shows as
	 * "+44".
	 */
	protected void refreshCountryCode() {
		((TextView) getRootView().findViewById(getCountryCodeViewId())).setText("+" + countryCode.dialCode);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == getCountryCodeViewId()) {
			final ArrayList<CountryCode> codes = CountryCodeHelper.getAll(getHostContext());
			// The current region is preselected by its index in the list; List.indexOf gives -1
			// when it is not found by equals.
			CoreUtils.showPicker(getHostContext(), getHostContext().getString(R.string.country_code_title), codes,
			        codes.indexOf(countryCode), view, new CoreUtils.PickerCallback() {

				        @Override
				        public void onItemSelected(int index, Object selected) {
					        countryCode = (CountryCode) selected;
					        refreshCountryCode();
				        }

				        @Override
				        public void onCancel() {
				        }

				        @Override
				        public String getLabel(Object item) {
					        CountryCode code = (CountryCode) item;
					        // Each picker row reads as the name, a space, then "+" and the dial
					        // code.
					        return code.name + " +" + code.dialCode;
				        }
			        });
		} else if (viewId != 0 && viewId == getSendCodeViewId()) {
			// An empty or all-space number shows a toast and returns before the countdown or any
			// request starts.
			String phone = ((TextView) getRootView().findViewById(getAccountInputId())).getText().toString().trim();
			if (phone.length() == 0) {
				AppUtils.showToast(ResourceIds.StringRes.inputRequired);
				return;
			}
			// The countdown starts before the request so the button is disabled at once; only a
			// failure resets it, and a success leaves it running.
			smsCodeController.start((TextView) view);
			addRequestTag(AccountApi.sendVerifyCode(countryCode.dialCode, phone, getSmsCodeType(), new KTNetRequestListener() {

				@Override
				public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object error) {
					if (!success) {
						smsCodeController.reset();
						CoreUtils.showError(error);
					}
				}
			}));
		}
	}

	@Override
	public void onDestroy(Context context) {
		// Removes any pending countdown step so run does not touch the button after the page is
		// gone.
		smsCodeController.reset();
		super.onDestroy(context);
	}

	/**
	 * Keeps the send-code button disabled for 60 seconds after a code was asked for, showing the
	 * seconds left.
	 */
	protected class SmsCodeController implements Runnable {
		/**
		 * A main-looper handler, so each countdown step and text change runs on the UI thread.
		 */
		private final Handler handler = new Handler(Looper.getMainLooper());
		private TextView button;
		/**
		 * The button's own text, saved in start and put back by reset.
		 */
		private CharSequence label;
		private int secondsLeft;

		/**
		 * Resetting first stops any earlier countdown and gives its button back its label before a
		 * new one is taken.
		 */
		void start(TextView button) {
			reset();
			this.button = button;
			label = button.getText();
			button.setEnabled(false);
			secondsLeft = 60;
			// Runs at once so "60" shows without a one-second wait.
			run();
		}

		@Override
		public void run() {
			if (secondsLeft == 0) {
				reset();
			} else {
				// The post-decrement shows 60, then 59 and so on down to 1; the step after 1 finds
				// 0 and resets, so the button comes back after 60 seconds.
				button.setText(getHostContext().getString(R.string.sms_code_countdown_format, secondsLeft--));
				handler.postDelayed(this, 1000);
			}
		}

		/**
		 * Calling reset again does nothing more, because removeCallbacks is harmless when nothing
		 * is pending and button is null after the first call.
		 */
		public void reset() {
			handler.removeCallbacks(this);
			if (button != null) {
				button.setText(label);
				button.setEnabled(true);
				button = null;
			}
		}
	}
}
