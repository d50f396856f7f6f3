/*
 * Lets the current user change nickname, gender and avatar, then sends them with
 * AccountApi.modifyProfile. gender starts at 0 and is set only by the gender picker. photo holds
 * the last bitmap sent back from GetPhotoActivity through the static PhotoResultHolder.callback.
 * On a successful submit the reply is merged into LoginSession.currentUser, then finishAndExit
 * runs; the header action calls finishAndExit directly, without submitting.
 */
package com.elmetia.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.kryptanium.util.KeyboardUtil;
import com.kryptanium.util.bitmap.BitmapUtil;
import com.elmetia.account.api.AccountApi;
import com.elmetia.activity.GetPhotoActivity;
import com.elmetia.activity.PhotoCallback;
import com.elmetia.activity.PhotoResultHolder;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.core.tabbar.CoreUtils.PickerCallback;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.core.tabbar.TabbarFactory.BarOptions;
import com.elmetia.login.LoginSession;
import com.elmetia.login.LoginSettings;
import com.elmetia.model.UserModel;
import com.elmetia.open.KTError;
import com.elmetia.page.BaseItemView;
import com.elmetia.res.ResourceIds.DrawableIds;
import com.elmetia.res.ResourceIds.IdRes;
import com.elmetia.res.ResourceIds.LayoutRes;
import com.elmetia.res.ResourceIds.StringRes;
import com.elmetia.tools.AppUtils;
import com.elmetia.validation.FormValidator;
import com.elmetia.validation.LengthRule;
import com.elmetia.validation.FieldValidator;
import com.elmetia.validation.ValidationRules;

import java.util.HashMap;

public class ProfileEditFragment extends BaseItemView {

	private FormValidator validator;

	/**
	 * Stays 0 until the picker sets 1 or 2, and is sent as is, so submitting without picking sends
	 * 0.
	 */
	private int gender = 0;

	private Bitmap photo;

	/**
	 * Set when a gender picker opens and cleared by both picker callbacks, so repeated taps open
	 * only one picker.
	 */
	private boolean pickerShown;

	private LoginSettings loginSettings;

	private PhotoCallback photoCallback;

	public ProfileEditFragment(Context context, Intent intent, HashMap<String, Object> param) {
		super(context, intent, param);

		if (param != null) {
			loginSettings = (LoginSettings) param.get("login_settings");
		}
	}

	@Override
	protected void onContentReady(Context context, View view, int style) {
		super.onContentReady(context, view, style);
		// Shows the default avatar until a photo is picked; showAvatar turns it into a circle too.
		showAvatar(null, DrawableIds.ic_default_avatar);

		validator = new FormValidator(view.findViewById(IdRes.profile_submit));
		FieldValidator input = new FieldValidator((TextView) view.findViewById(IdRes.profile_nickname_input));
		input.addRule(ValidationRules.requiredRule());
		// The nickname must also pass LengthRule with bounds 1 and 128, on top of being required.
		input.addRule(new LengthRule(1, 128));
		validator.addField(input);

		validator.bind();
	}

	private void showAvatar(Bitmap avatar, int defaultResId) {
		// A null bitmap with a non-zero resource id loads that drawable, which must be a
		// BitmapDrawable for the cast. With null and 0, the view is set to null.
		if (avatar == null && defaultResId != 0) {
			BitmapDrawable drawable = (BitmapDrawable) getHostContext().getResources().getDrawable(defaultResId);
			avatar = drawable.getBitmap();
		}

		if (avatar != null) {
			// Each avatar, default or picked, is drawn as a circle with a 2-pixel white border.
			avatar = BitmapUtil.createCircleBitmapWithBorder(avatar, 2, Color.WHITE);
		}

		ImageView avatarView = (ImageView) getContentView().findViewById(IdRes.profile_avatar);
		avatarView.setImageBitmap(avatar);
	}

	@Override
	protected View createHeaderView(Context context) {
		BarOptions options = new BarOptions();

		options.title = context.getString(StringRes.profile_edit_title);
		options.iconStyle = 2;

		options.text = getHostContext().getString(StringRes.profile_edit_action);
		options.clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves without saving any edits.
				finishAndExit();
			}
		};

		return TabbarFactory.createActionBar(context, this, options);
	}

	private void showGender() {
		TextView genderView = (TextView) getContentView().findViewById(IdRes.profile_gender_text);
		// Only 1 and 2 set the text; for 0 or any other value the view keeps what it showed
		// before.
		if (gender == 1)
			genderView.setText(StringRes.gender_male);
		else if (gender == 2)
			genderView.setText(StringRes.gender_female);

	}

	private void finishAndExit() {
		// Calls LoginSession.finishLogin with this page and its loginSettings before the page
		// exits.
		LoginSession.finishLogin(getHostContext(), loginSettings, this);
		exitPage(getHostContext(), null, null);
	}

	@Override
	protected int getLayoutId() {
		return LayoutRes.profile_edit_page;
	}

	@Override
	protected int[] getClickViewIds() {
		return new int[] { IdRes.profile_submit, IdRes.profile_gender_item, IdRes.profile_avatar };
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == IdRes.profile_submit) {
			String nickName = ((EditText) getContentView().findViewById(IdRes.profile_nickname_input)).getText().toString();

			UserModel user = new UserModel();

			user.gender = gender;
			user.nickname = nickName;
			// The picked bitmap is encoded as JPEG only at submit time. Without a pick, null is
			// sent and modifyProfile still adds it as headdata.
			byte[] photoBytes = photo != null ? BitmapUtil.bitmapToJpeg(photo) : null;

			pause();
			// A null password makes modifyProfile leave the password parameter out.
			addRequestTag(AccountApi.modifyProfile(user, null, photoBytes, new KTNetRequestListener() {

				@Override
				public void onNetRequestComplete(KTNetRequest request, boolean success, Object responseObject, Object userData) {
					resume();
					if (success) {
						// Merges the returned UserModel into the session user instead of replacing
						// it.
						LoginSession.currentUser().merge((UserModel) responseObject);
						finishAndExit();
					} else {
						// Failure is shown by casting userData to KTError and showing its
						// description as a toast.
						KTError error = (KTError) userData;
						AppUtils.showToast(error.description);
					}
				}
			}));
		} else if (viewId == IdRes.profile_gender_item) {
			// Keeps a second picker from opening while one is shown; both onItemSelected and onCancel
			// clear it.
			if (!pickerShown) {
				pickerShown = true;
				KeyboardUtil.hideKeyboard(getContentView());

				CoreUtils.showGenderPicker(getHostContext(), gender, getContentView(), new PickerCallback() {

					@Override
					public void onItemSelected(int index, Object selected) {
						pickerShown = false;
						// Index 0 maps to 1 and every other index maps to 2. For example, index 1
						// gives gender 2, so showGender shows gender_female.
						gender = index == 0 ? 1 : 2;
						showGender();
					}

					@Override
					public void onCancel() {
						pickerShown = false;
					}

					@Override
					public String getLabel(Object item) {
						return null;
					}
				});
			}
		} else if (viewId == IdRes.profile_avatar) {
			Activity activity = (Activity) getHostContext();
			Intent intent = new Intent();
			intent.setClass(activity, GetPhotoActivity.class);
			// Tells GetPhotoActivity to crop the photo, through the need_crop extra.
			intent.putExtra("need_crop", true);

			// The callback sits in a static slot and must be set before the activity starts; any
			// later assignment replaces it, and onDestroy clears it while it is still this page's.
			// A null bitmap keeps the previous photo.
			PhotoResultHolder.callback = photoCallback = new PhotoCallback() {

				@Override
				public void onPhotoSelected(Bitmap bitmap, String filePath) {
					if (bitmap != null) {
						// Keeps the bitmap for submit and shows it at once; passing 0 skips the
						// default-image fallback.
						photo = bitmap;
						showAvatar(bitmap, 0);
					}
				}
			};

			activity.startActivity(intent);
		}
	}

	@Override
	public void onRefresh(Context context) {

	}

	@Override
	public void onDestroy(Context context) {
		// Drops the reference to the picked bitmap, and the photo callback that holds this page,
		// when the page is destroyed.
		photo = null;
		if (PhotoResultHolder.callback == photoCallback) {
			PhotoResultHolder.callback = null;
		}
		super.onDestroy(context);
	}

	@Override
	protected int getStyle() {
		// Needs loginSettings from the constructor's map; the page cannot get its style without
		// it.
		return loginSettings.style;
	}
}
