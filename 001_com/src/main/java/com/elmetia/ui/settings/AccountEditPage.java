/*
 * A single page edits one account field, chosen by the "type" extra: 0 changes the password, 1
 * edits the nickname, 2 binds an email and 3 sets a password. onViewCreated first hides every
 * input, then setupMode shows the inputs for the mode and attaches a submit handler, and last
 * binds a FormValidator to the submit button. Each handler validates locally, showing a toast on
 * failure, then calls AccountApi, mostly with a copy of the user captured at construction. On
 * success, most handlers copy the returned fields into the session user, save it, post an EventBus
 * notification and leave the page.
 */
package com.elmetia.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.kryptanium.util.KeyboardUtil;
import com.elmetia.account.api.AccountApi;
import com.elmetia.core.AppContext;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.validation.FormValidator;
import com.elmetia.validation.FieldValidator;
import com.elmetia.validation.LengthRule;
import com.elmetia.validation.RuleFactory;
import com.elmetia.page.BaseItemView;
import com.elmetia.login.LoginSession;
import com.elmetia.model.UserModel;
import com.elmetia.open.KTError;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.AppUtils;
import com.elmetia.tools.Tools;

public class AccountEditPage extends BaseItemView {
	/**
	 * Read from the "type" extra with default 0, so an intent without it opens the password-change
	 * mode.
	 */
	private int mode;
	private EditText primaryInput;
	private TextView primaryLabel;
	private TextView submitButton;
	private EditText secondaryInput;
	/**
	 * The session user captured at construction; the nickname and email handlers edit copies, so
	 * this object changes only after the server reports success.
	 */
	private UserModel user;
	private View secondaryContainer;

	public AccountEditPage(Context context, Intent data) {
		super(context, true);
		this.mode = data.getIntExtra("type", 0);
		this.user = LoginSession.currentUser();
	}

	private boolean isValidEmail(String email) {
		if (AppUtils.isBlank(email)) {
			AppUtils.showToast(ResourceIds.StringRes.emailHint);
			return false;
		} else if (!email.matches("^([a-zA-Z0-9_.-])+@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$")) {
			AppUtils.showToast(ResourceIds.StringRes.emailInvalid);
			return false;
		}
		return true;
	}

	private void setTitle(String title) {

	}

	private void updateInputStatus(int mode) {
		// The validator is bound to the submit button. The secondary field joins only when it is
		// visible, which setupMode has already decided by the time it calls this method last.
		FormValidator fv = new FormValidator(submitButton);
		FieldValidator fi = new FieldValidator(primaryInput);
		FieldValidator fi2 = null;
		if (secondaryInput.getVisibility() == View.VISIBLE) {
			fi2 = new FieldValidator(secondaryInput);
		}
		switch (mode) {
			case 0:
				CoreUtils.requireNotEmpty(fi);
				CoreUtils.requireNotEmpty(fi2);
				fv.addField(fi2);
				break;
			case 1:
				// The 1 to 128 range matches the nickname hint and the toast in validateNotEmpty.
				fi.addRule(new LengthRule(1, 128));
				break;
			case 2:
				fi.addRule(RuleFactory.emailRule());
				// fi2 exists here only when setupEmailMode showed the password field, which it
				// does for a user whose passwordFlag is 0.
				if (fi2 != null) {
					CoreUtils.requireNotEmpty(fi2);
					fv.addField(fi2);
				}
				break;
			case 3:
				CoreUtils.requireNotEmpty(fi);
				break;
		}
		// The primary field is added in every mode, after any secondary field.
		fv.addField(fi);
		fv.bind();
	}

	private boolean validateNotEmpty(String name) {
		if (AppUtils.isBlank(name)) {
			// Reuses the nickname hint format, filled with 1 and 128, as the error text.
			AppUtils.showToast(String.format(getHostContext().getString(ResourceIds.StringRes.nicknameHint), 1, 128));
			return false;
		}
		return true;
	}

	/**
	 * When the secondary input is hidden, only emptiness is checked up front. All passwords must
	 * then be 6 to 18 characters, counted by Tools.getTextLength, using only letters, digits or
	 * underscore.
	 */
	private boolean validatePassword(String password) {
		Context context = getHostContext();
		// With the secondary field hidden, an empty value gets the length message; with it
		// visible, a blank value gets its own message. A value whose length is in range is still
		// refused at the character check, as "pass-word" is because of the hyphen.
		if (secondaryInput == null || secondaryInput.getVisibility() == View.GONE) {
			if (password == null || password.length() < 1) {
				AppUtils.showToast(String.format(context.getString(ResourceIds.StringRes.passwordLengthFormat), 6, 18));
				return false;
			}
		} else if (AppUtils.isBlank(password)) {
			AppUtils.showToast(ResourceIds.StringRes.passwordEmpty);
			return false;
		}

		if (Tools.getTextLength(password) > 18
				|| Tools.getTextLength(password) < 6) {
			AppUtils.showToast(String.format(context.getString(ResourceIds.StringRes.passwordLengthFormat), 6, 18));
			return false;
		}
		if (!password.matches("^[a-zA-Z0-9_]+$")) {
			AppUtils.showToast(ResourceIds.StringRes.passwordInvalidChars);
			return false;
		}
		return true;
	}

	private void setupMode() {
		// For any other mode no setup method runs, so every input stays hidden from bindViews.
		if (mode == 0) {
			setupPasswordMode();
		} else if (mode == 1) {
			setupNicknameMode();
		} else if (mode == 2) {
			setupEmailMode();
		} else if (mode == 3) {
			setupSetPasswordMode();
		}
		updateInputStatus(mode);
	}

	@Override
	protected View createHeaderView(Context context) {
		TabbarFactory.BarOptions option = new TabbarFactory.BarOptions();
		option.leftEnabled = true;
		// The title follows the same mode numbers as setupMode; other values leave the title
		// unset.
		if (mode == 0) {
			option.title = context.getString(ResourceIds.StringRes.changePasswordTitle);
		} else if (mode == 1) {
			option.title = context.getString(ResourceIds.StringRes.editNicknameTitle);
		} else if (mode == 2) {
			option.title = context.getString(ResourceIds.StringRes.bindEmailTitle);
		} else if (mode == 3) {
			option.title = context.getString(ResourceIds.StringRes.setPasswordTitle);
		}
		return TabbarFactory.createActionBar(context, this, option);
	}

	@Override
	protected void onViewCreated(Context context, View rootView) {
		super.onViewCreated(context, rootView);
		// bindViews must come first, because every setup method dereferences the fields it
		// assigns.
		bindViews(rootView);
		setupMode();
	}

	@Override
	public void exitPage(Context context, Animation anim, Animation outAnim) {
		// Hides the soft keyboard before the page leaves, so it is not left open over the next
		// screen.
		KeyboardUtil.hideKeyboard(primaryInput);
		super.exitPage(context, anim, outAnim);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public int[] getClickViewIds() {
		return new int[0];
	}

	@Override
	protected int getLayoutId() {
		return ResourceIds.LayoutRes.accountEditPage;
	}

	public void bindViews(View rootView) {
		primaryInput = (EditText) rootView.findViewById(ResourceIds.IdRes.accountPrimaryInput);
		secondaryInput = (EditText) rootView.findViewById(ResourceIds.IdRes.accountSecondaryInput);
		submitButton = (TextView) rootView.findViewById(ResourceIds.IdRes.accountSubmit);
		primaryLabel = (TextView) rootView.findViewById(ResourceIds.IdRes.accountLabel);
		secondaryContainer = rootView.findViewById(ResourceIds.IdRes.accountSecondaryContainer);
		// All inputs start hidden, and each setup method shows only what its mode needs.
		submitButton.setVisibility(View.GONE);
		secondaryContainer.setVisibility(View.GONE);
		primaryLabel.setVisibility(View.GONE);
		primaryInput.setVisibility(View.GONE);
		secondaryInput.setVisibility(View.GONE);
	}

	public void setupNicknameMode() {
		Context context = getHostContext();
		primaryInput.setVisibility(View.VISIBLE);
		primaryLabel.setVisibility(View.VISIBLE);
		primaryLabel.setText(ResourceIds.StringRes.nicknameLabel);
		setTitle(context.getString(ResourceIds.StringRes.editNicknameTitle));

		String hint = String.format(context.getString(ResourceIds.StringRes.nicknameHint), 1, 128);
		primaryInput.setHint(hint);
		primaryInput.setText(user.nickname);
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardUtil.hideKeyboard(primaryInput);
				if (validateNotEmpty(primaryInput.getText().toString())) {
					// The request carries a copy with the new nickname; the page's user is updated
					// only in the success branch.
					final UserModel user = AccountEditPage.this.user.copy();
					user.nickname = primaryInput.getText().toString();
					showLoading();
					int reqid = AccountApi.modifyNickname(user, new KTNetRequestListener() {
						@Override
						public void onNetRequestComplete(KTNetRequest request, boolean successful, Object object,
								Object error) {
							hideLoading();
							if (successful) {
								UserModel u = (UserModel) object;
								AccountEditPage.this.user.nickname = u.nickname;
								UserModel cur = LoginSession.currentUser();
								// The session user is updated, saved and announced only when
								// someone is logged in; the page's own user is updated either way.
								if (cur != null) {
									cur.nickname = u.nickname;
									LoginSession.save(getHostContext());
									EventBus.post("com.elmetia.notification.account.nickname.changed");
								}
								AppUtils.showToast(ResourceIds.StringRes.changeSucceeded);
								exitPage(AppContext.getContext(), null, null);
							} else {
								CoreUtils.showError(error);
							}
						}
					});
					// Registers the request id with the page.
					addRequestTag(reqid);
				}
			}
		});
	}

	public void setupPasswordMode() {
		Activity activity = (Activity) getHostContext();
		setTitle(activity.getString(ResourceIds.StringRes.changePasswordTitle));
		primaryInput.setVisibility(View.VISIBLE);
		secondaryInput.setVisibility(View.VISIBLE);
		secondaryContainer.setVisibility(View.VISIBLE);
		// Masks the old password, and the 18-character filter caps typing at the validator's
		// maximum.
		primaryInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		primaryInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
		primaryInput.setHint(activity.getString(ResourceIds.StringRes.oldPasswordHint));
		secondaryInput.setHint(activity.getString(ResourceIds.StringRes.newPasswordHint));

		submitButton.setVisibility(View.VISIBLE);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardUtil.hideKeyboard(getContentView());
				String oldPassword = primaryInput.getText().toString();
				String newPassword = secondaryInput.getText().toString();

				// The old password is checked first, then the new one, with the same rules, and a
				// new password equal to the old one is refused before any request.
				if (!validatePassword(oldPassword)) {
					return;
				}
				if (!validatePassword(newPassword)) {
					return;
				}
				if (newPassword.equals(oldPassword)) {
					AppUtils.showToast(ResourceIds.StringRes.samePassword);
					return;
				}
				int reqid = AccountApi.resetPassword(oldPassword, newPassword, new KTNetRequestListener() {
					@Override
					public void onNetRequestComplete(KTNetRequest request, boolean successful, Object object,
							Object error) {
						if (successful) {
							AppUtils.showToast(ResourceIds.StringRes.changeSucceeded);
							exitPage(AppContext.getContext(), null, null);
						} else {
							CoreUtils.showError(error);
						}
					}
				});
				addRequestTag(reqid);
			}
		});
	}

	public void setupEmailMode() {
		final Activity activity = (Activity) getHostContext();
		setTitle(activity.getString(ResourceIds.StringRes.bindEmailTitle));
		primaryInput.setVisibility(View.VISIBLE);
		primaryLabel.setVisibility(View.VISIBLE);
		// The label wording depends on whether Tools.getDeviceAccount returns a value.
		if (Tools.getDeviceAccount() != null) {
			primaryLabel.setText(ResourceIds.StringRes.emailLabelWithAccount);
		} else {
			primaryLabel.setText(ResourceIds.StringRes.emailLabel);
		}

		this.primaryInput.setHint(activity.getString(ResourceIds.StringRes.emailHint));
		// without a password yet, one has to be entered along with the email
		if (user.passwordFlag == 0) {
			secondaryInput.setVisibility(View.VISIBLE);
			secondaryContainer.setVisibility(View.VISIBLE);

			String passwordHint = activity.getString(ResourceIds.StringRes.emailPasswordHint);
			secondaryInput.setHint(passwordHint);
		}
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity.getCurrentFocus() != null) {
					KeyboardUtil.hideKeyboard(primaryInput);
				}
				if (!isValidEmail(primaryInput.getText().toString())) {
					return;
				}
				String password = null;
				// The password is sent only for a user without one; otherwise modifyProfile
				// receives null.
				if (user.passwordFlag == 0) {
					if (!validatePassword(secondaryInput.getText().toString())) {
						return;
					}
					password = secondaryInput.getText().toString();
				}
				UserModel user = AccountEditPage.this.user.copy();
				user.email = primaryInput.getText().toString();

				AccountApi.modifyProfile(user, password, null, new KTNetRequestListener() {

					@Override
					public void onNetRequestComplete(KTNetRequest request, boolean successful, Object object,
							Object error) {
						if (successful) {
							UserModel user = (UserModel) object;
							UserModel cur = LoginSession.currentUser();
							// Email and passwordFlag in the session user come from the server
							// response rather than from the submitted copy.
							cur.email = user.email;
							cur.passwordFlag = user.passwordFlag;
							LoginSession.save(activity);
							AppUtils.showToast(ResourceIds.StringRes.emailBound);
							EventBus.post(new Event("elmetia.notification.account.email.bind"));
							exitPage(AppContext.getContext(), null, null);
						} else if (error instanceof KTError) {
							// Error code 150211 gets a dedicated toast; other KTError codes go
							// through CoreUtils.showError.
							if (((KTError) error).code == 150211) {
								AppUtils.showToast(ResourceIds.StringRes.emailBindError);
							} else {
								CoreUtils.showError(error);
							}
						}
					}
				});
			}
		});
	}

	@Override
	public void onLeave(Context context) {
		super.onLeave(context);
	}

	public void setupSetPasswordMode() {
		final Activity activity = (Activity) getHostContext();
		setTitle(activity.getString(ResourceIds.StringRes.setPasswordTitle));
		primaryInput.setVisibility(View.VISIBLE);
		primaryInput.setHint(activity.getString(ResourceIds.StringRes.newPasswordHint));
		primaryInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// A single masked field is capped at 18 characters, the validator's upper limit.
		primaryInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity.getCurrentFocus() != null) {
					KeyboardUtil.hideKeyboard(primaryInput);
				}

				if (!validatePassword(primaryInput.getText().toString())) {
					return;
				}

				// Sends an unchanged copy of the user together with the new password.
				AccountApi.modifyProfile(AccountEditPage.this.user.copy(), primaryInput.getText().toString(), null,
						new KTNetRequestListener() {
							@Override
							public void onNetRequestComplete(KTNetRequest request, boolean successful, Object object,
									Object error) {
								if (successful) {
									UserModel u = (UserModel) object;
									// The page's user takes the returned passwordFlag, so later
									// checks on this page see the updated value.
									AccountEditPage.this.user.passwordFlag = u.passwordFlag;
									UserModel cur = LoginSession.currentUser();
									if (cur != null) {
										cur.passwordFlag = u.passwordFlag;
										LoginSession.save(getHostContext());
										EventBus.post("com.elmetia.notification.account.password.set");
									}
									AppUtils.showToast(ResourceIds.StringRes.passwordSet);
									exitPage(AppContext.getContext(), null, null);
								} else {
									CoreUtils.showError(error);
								}
							}
						});
			}
		});
	}
}
