/*
 * Shows the signed-in user's account settings and keeps each row in step with
 * LoginSession.currentUser(). onContentReady calls initViews, which fills every row through the
 * refresh methods. After that, the events registered in the constructor reach onDataUpdated, which
 * runs the one matching refresh method. Clicks open edit pages, the photo picker, the gender
 * picker or the logout flow. Gender, avatar and new-message changes write to the current user and
 * persist it with LoginSession.save. bindRow is a shared field set in initViews and read by
 * refreshEmail and refreshPhone, so those two depend on initViews having run.
 */
package com.elmetia.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.bitmap.BitmapUtil;
import com.elmetia.account.api.AccountApi;
import com.elmetia.activity.GetPhotoActivity;
import com.elmetia.activity.PhotoCallback;
import com.elmetia.activity.PhotoResultHolder;
import com.elmetia.core.AppContext;
import com.elmetia.core.SessionController;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.addfriends.ContactFriendsPage;
import com.elmetia.login.LoginSession;
import com.elmetia.model.UserModel;
import com.elmetia.open.KTError;
import com.elmetia.open.KryptaniumFeatureManager;
import com.elmetia.page.BaseItemView;
import com.elmetia.profile.PermissionDialog;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.AppUtils;
import com.elmetia.tools.Tools;

public class AccountSettingsPage extends BaseItemView implements CompoundButton.OnCheckedChangeListener{
	/**
	 * Kept from the first initViews call only; later calls leave it as it was.
	 */
	private View rootView;
	/**
	 * The password row. initViews assigns it, and refreshEmail or refreshPhone make it visible
	 * once either contact is bound.
	 */
	private View bindRow;
	private boolean pickerShown;

	/**
	 * Subscribes to six account events, and onDataUpdated has a branch for each of these names.
	 */
	public AccountSettingsPage(Context context, Intent extra) {
		super(context, extra);
		// Register notification;
		EventBus.register(this, "elmetia.notification.account.email.bind");
		EventBus.register(this, "com.elmetia.notification.account.gender.changed");
		EventBus.register(this, "com.elmetia.notification.account.nickname.changed");
		EventBus.register(this, "elmetia.notification.account.useravatarchanged");
		EventBus.register(this, "com.elmetia.notification.account.password.set");
		EventBus.register(this, "elmetia.notification.account.phone.bind");
	}
	
	/**
	 * Fills every row from the current user. bindRow is looked up before refreshEmail and
	 * refreshPhone use it. The guest block runs last, so its visibility choices override those
	 * made by the refresh methods.
	 */
	private void initViews(View rootView,boolean friendRecommended)
	{
		if (this.rootView == null) {
			this.rootView = rootView;
		}		
		
		View logoutRow = rootView.findViewById(
				ResourceIds.IdRes.settings_logout_row);
		
		bindRow = rootView.findViewById(ResourceIds.IdRes.settings_password_row);
		
		// The password row starts hidden when there is no email, no phone and no password; binding
		// either contact later shows it again.
		if(!hasEmail() && !hasPhone() && !hasPasswordSet())
		{
			 bindRow.setVisibility(View.GONE);
		}
		
		
		// Sets the square row's visibility and the nickname text. It does
		// nothing when logged out.
		refreshNickname();
		
		UserModel userModel = LoginSession.currentUser();

		View usernameRow = rootView.findViewById(
						ResourceIds.IdRes.settings_username_row);

		if (usernameRow != null) {
			// A null or empty username hides the row; any other value is shown as text.
			boolean hasUsername = !TextUtils.isEmpty(userModel.username);
			usernameRow.setVisibility(hasUsername ? View.VISIBLE : View.GONE);
			if (hasUsername) {
				TextView usernameTextView = (TextView) rootView
						.findViewById(ResourceIds.IdRes.settings_username_text);
				if (usernameTextView != null) {
					usernameTextView.setText(userModel.username);
				}
			}
		}
		
		refreshGender();
		
		refreshPassword();
		
		refreshEmail();
		
		refreshPhone();
		
		refreshAvatar();
		
		CheckBox newMessageSwitch =  (CheckBox) rootView.findViewById(ResourceIds.IdRes.settings_new_message_switch);
		// The listener is attached before setChecked, so if the stored receiveNewStatus differs
		// from the switch's initial state, onCheckedChanged fires at once and saves and posts the
		// switch event.
		newMessageSwitch.setOnCheckedChangeListener(this);
		UserModel currentUser = LoginSession.currentUser();
	    if (currentUser != null)
		{
	      newMessageSwitch.setChecked(currentUser.receiveNewStatus);
		}
	    // Guests never see logout or username, and for them the password row depends only on
	    // hasPassword(), whatever refreshEmail or refreshPhone set just before.
	    if (LoginSession.isGuest())
		{
	    	logoutRow.setVisibility(View.GONE);		  			
			usernameRow.setVisibility(View.GONE);			
			bindRow.setVisibility(LoginSession.currentUser().hasPassword() ? View.VISIBLE : View.GONE);			
		}
	}
	
	/**
	 * Sends a copy of the user with the new gender and with headUrl cleared on the copy, so the
	 * session user changes only after the server succeeds. On success the gender is stored, saved
	 * and posted, and this page's own onDataUpdated then runs refreshGender. On failure the error
	 * is cast to KTError and its description is shown.
	 */
	private void changeGender(final int gender) {
		showLoading();
		UserModel user = LoginSession.currentUser();
		UserModel newUser = user.copy();
		newUser.headUrl = null;
		newUser.gender = gender;
		AccountApi.modifyProfile(newUser, null, null,
				new KTNetRequestListener() {
					@Override
					public void onNetRequestComplete(
							KTNetRequest request,
							boolean success, Object response,
							Object error) {
						// Loading is hidden on both outcomes before anything else.
						hideLoading();
						if (success) {
							user.gender = gender;
							LoginSession.currentUser().gender = gender;
							LoginSession.save(getHostContext());	
							AppUtils.showToast(ResourceIds.StringRes.profile_update_success);
							EventBus.post("com.elmetia.notification.account.gender.changed");
						} else {
							KTError epError = (KTError) error;
							KTLog.d("YpSettingsPage",
							"setEvent.netUserAccountModifyprofile failed, errorCode = "+ 
							    epError.code);							
							AppUtils.showToast( epError.description);
						}
					}
				});
	}
	
	private void refreshNickname() {
		if (LoginSession.isLoggedIn()) {
		    
		    View squareFeedRow = getContentView().findViewById(ResourceIds.IdRes.settings_square_row);
		    if (squareFeedRow != null) {
				// Same feature check as getClickViewIds, which lists the nickname row as clickable
				// only when it passes.
				boolean isEnabled = KryptaniumFeatureManager.hasFeature(65536L);									
				squareFeedRow.setVisibility(isEnabled?View.VISIBLE: View.GONE);
		    }
		    
			TextView nickname = (TextView) getContentView().findViewById(ResourceIds.IdRes.settings_nickname_text);
			UserModel userModel = LoginSession.currentUser();
			nickname.setText(userModel.nickname);			
		}
	}
	
	/**
	 * Shows whether passwordFlag is positive. refreshPhone and onResume also call it, so a
	 * password set on another page shows on return.
	 */
	private void refreshPassword() {
		if (LoginSession.isLoggedIn()) {
			Context context = getHostContext();
			TextView tvPassword = (TextView) getContentView()
					.findViewById(ResourceIds.IdRes.settings_password_text);
			boolean passwordSeted = hasPasswordSet();
			if (passwordSeted) {
				tvPassword
						.setText(context.getString(ResourceIds.StringRes.password_set));
			} else {
				tvPassword.setText(context
						.getString(ResourceIds.StringRes.not_set));
			}
		}
	}
	
	private void refreshGender() {
		if (LoginSession.isLoggedIn()) {
			UserModel usermodel = LoginSession.currentUser();
			TextView tvGender = (TextView) getContentView().findViewById(
					ResourceIds.IdRes.settings_gender_text);
			int genderRes = ResourceIds.StringRes.not_set;
			// Gender 1 maps to male, 2 to female; any other value, such as 0, keeps not_set.
			switch (usermodel.gender) {
			case 1:
				genderRes = ResourceIds.StringRes.gender_male;
				break;
			case 2:
				genderRes = ResourceIds.StringRes.gender_female;
				break;
			}
			tvGender.setText(genderRes);
		}
	}
	
	private void refreshAvatar() {
		if (LoginSession.isLoggedIn()) {
			UserModel accountModel = LoginSession.currentUser();
			ImageView avatar = (ImageView) getContentView().findViewById(
					ResourceIds.IdRes.settings_avatar_image);
			// A cached bitmap wins. Without one, the default image is set only when headUrl is
			// empty; a non-empty headUrl leaves the ImageView unchanged.
			Bitmap tmp = accountModel.getAvatar();
			if (tmp != null) {
				avatar.setImageBitmap(tmp);
			} else {
				if (TextUtils.isEmpty(accountModel.headUrl)) {
					avatar.setImageResource(ResourceIds.DrawableIds.default_avatar);
				}
			}
		}
	}
	
	/**
	 * Runs without a login check and needs bindRow already assigned by initViews. A bound email
	 * shows the address, hides the arrow and unbound marker and forces bindRow visible. Otherwise
	 * the hint depends on whether Tools.getDeviceAccount() returns an account.
	 */
	private void refreshEmail() {
		View rootView = getContentView();
		Context context = getHostContext();
		TextView tvEmail = (TextView) rootView.findViewById(ResourceIds.IdRes.settings_email_text);
		LinearLayout tvArrow = (LinearLayout) rootView.findViewById(ResourceIds.IdRes.settings_email_arrow);
	    
		if (hasEmail()) {	    	
	    	bindRow.setVisibility(View.VISIBLE);
			rootView.findViewById(ResourceIds.IdRes.settings_email_unbound)
					.setVisibility(View.GONE);
			tvEmail.setText(LoginSession.currentUser().email);			
			tvArrow.setVisibility(View.GONE);			
			
			TextView tvAddFriendsByEmail = (TextView) rootView.findViewById(ResourceIds.IdRes.settings_email_hint);
			tvAddFriendsByEmail.setText(context.getString(ResourceIds.StringRes.email_hint_available));
		} else {			
			rootView.findViewById(ResourceIds.IdRes.settings_email_unbound)
					.setVisibility(View.VISIBLE);
			tvArrow.setVisibility(View.VISIBLE);
			tvEmail.setText(context.getString(ResourceIds.StringRes.not_bound));
			
			TextView tvAddFriendsByEmail = (TextView) rootView.findViewById(ResourceIds.IdRes.settings_email_hint);
			if(Tools.getDeviceAccount()!=null)
			{
			  tvAddFriendsByEmail.setText(context.getString(ResourceIds.StringRes.email_hint_available));			  
			}else
			{
				tvAddFriendsByEmail.setText(context.getString(ResourceIds.StringRes.email_hint_missing));				
			}
		}
	}
	
	private void refreshPhone() {		
		View rootView = getContentView();
		Context context = getHostContext();
		TextView tvPhone = (TextView) rootView.findViewById(ResourceIds.IdRes.settings_phone_text);
		LinearLayout tvArrow = (LinearLayout) rootView.findViewById(ResourceIds.IdRes.settings_phone_arrow);
		UserModel userModel = LoginSession.currentUser();
		View  phoneView = rootView.findViewById(ResourceIds.IdRes.settings_phone_row);
		// A bound number removes the row's click and touch listeners, so taps on it no longer
		// reach onClick. Either way the method ends with refreshPassword, because a phone bind can
		// also set a password.
		if (!TextUtils.isEmpty(userModel.phoneNumber)) {
			bindRow.setVisibility(View.VISIBLE);
			rootView.findViewById(ResourceIds.IdRes.settings_phone_unbound)
					.setVisibility(View.GONE);
			tvPhone.setText(userModel.phoneNumber);
			tvArrow.setVisibility(View.GONE);
			phoneView.setOnClickListener(null);
			phoneView.setOnTouchListener(null);
		} else {			
			rootView.findViewById(ResourceIds.IdRes.settings_phone_unbound)
					.setVisibility(View.VISIBLE);
			tvArrow.setVisibility(View.VISIBLE);
			tvPhone.setText(context.getString(ResourceIds.StringRes.not_bound));
		}
		refreshPassword();
		
	}
	
	private boolean hasEmail() {
		return !TextUtils.isEmpty(LoginSession.currentUser().email);
	}
	
	private boolean hasPhone() {
		return !TextUtils.isEmpty(LoginSession.currentUser().phoneNumber);
	}
	
	private boolean hasPasswordSet() {
		// Any positive passwordFlag counts as set; BindPhonePage sets it to 1 after a successful
		// bind.
		return LoginSession.currentUser().passwordFlag > 0 ? true : false;
	}
	
	private void showGenderPicker() {
		// pickerShown blocks a second menu. It is cleared on cancel or on selection.
		if (!pickerShown && CoreUtils.checkLogin(this)) {
			UserModel userModel = LoginSession.currentUser();
			pickerShown = true;
			CoreUtils.showGenderPicker(getHostContext(), userModel.gender,
					getContentView(), new CoreUtils.PickerCallback() {

						@Override
						public String getLabel(Object obj) {
							// do nothing
							return null;
						}

						@Override
						public void onCancel() {
							pickerShown = false;						
						}

						@Override
						public void onItemSelected(int index, Object obj) {
							pickerShown = false;
							// first entry is gender 1, any other is gender 2
							int newGender = index == 0 ? 1
									: 2;

							// No request is sent when the choice equals the current gender, e.g.
							// picking index 0 while gender is already 1.
							if (userModel.gender != newGender) {
								changeGender(newGender);
							}
						}
					});
		}
	}
	
	@Override
	protected View createHeaderView(Context context) {
		TabbarFactory.BarOptions barOptions = new TabbarFactory.BarOptions();
		barOptions.leftEnabled = true;
		barOptions.title = context.getString(ResourceIds.StringRes.settings_title);
		return  TabbarFactory.createActionBar(context, this, barOptions);
	}

	@Override
	protected void onContentReady(Context context, View rootView, int style) {
		// The base setup runs first; the rows are filled from the same root view afterwards.
		super.onContentReady(context, rootView, style);		
		initViews(rootView,true);
	}

	@Override
	public void onDataUpdated(Event event) {
		if (event.matches("elmetia.notification.account.email.bind")) {
			refreshEmail();
		} else if (event.matches("com.elmetia.notification.account.nickname.changed")) {
			refreshNickname();		
		} else if (event.matches("com.elmetia.notification.account.password.set")) {
			refreshPassword();
		} else if (event.matches("com.elmetia.notification.account.gender.changed")) {
			refreshGender();
		} else if (event.matches("elmetia.notification.account.useravatarchanged")) {
			refreshAvatar();
		} else if (event.matches("elmetia.notification.account.phone.bind")) {
			refreshPhone();
		}
		
	}
	
	@Override
	public int[] getClickViewIds() {
		// Both arrays share the same ten ids. The nickname row is added as an eleventh only when
		// the feature check passes.
		boolean isEnabled = KryptaniumFeatureManager.hasFeature(65536L);		
		
		if(isEnabled)
		return new int[] { ResourceIds.IdRes.settings_account_item
				, ResourceIds.IdRes.settings_profile_item
				, ResourceIds.IdRes.settings_avatar_row
				, ResourceIds.IdRes.settings_password_row
				, ResourceIds.IdRes.settings_email_row
				, ResourceIds.IdRes.settings_phone_row
				, ResourceIds.IdRes.settings_logout_row
				, ResourceIds.IdRes.settings_gender_text
				, ResourceIds.IdRes.settings_gender_row
				, ResourceIds.IdRes.settings_more_row
				, ResourceIds.IdRes.settings_nickname_row};
		else
		return new int[] { ResourceIds.IdRes.settings_account_item
						, ResourceIds.IdRes.settings_profile_item
						, ResourceIds.IdRes.settings_avatar_row
						, ResourceIds.IdRes.settings_password_row
						, ResourceIds.IdRes.settings_email_row
						, ResourceIds.IdRes.settings_phone_row
						, ResourceIds.IdRes.settings_logout_row
						, ResourceIds.IdRes.settings_gender_text
						, ResourceIds.IdRes.settings_gender_row
						, ResourceIds.IdRes.settings_more_row};	
	}

	@Override
	protected int getLayoutId() {
		return ResourceIds.LayoutRes.account_settings_page;
	}

	@Override
	public void onDestroy(Context context) {
		super.onDestroy(context);
	}
	
	@Override
	public void onResume(Context context) {
		super.onResume(context);	
		refreshPassword();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Only the new-message switch is handled, and only while logged in; the flag is written on
		// the current user before saving.
		if (button.getId() == ResourceIds.IdRes.settings_new_message_switch) {
			if (LoginSession.isLoggedIn()) {
				UserModel userModel = LoginSession.currentUser();
				userModel.receiveNewStatus = isChecked;
				// The switch is stored locally through save and announced on the EventBus. No
				// network request is made here.
				LoginSession.save(AppContext.getContext());
				EventBus.post("com.elmetia.notification.newmsgtip.switch.changed");
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The host context is cast to Activity for startActivity and the dialog. user is read once
		// here and captured by the avatar callback.
		Activity context = (Activity) getHostContext();
		final UserModel user = LoginSession.currentUser();
		if (id == ResourceIds.IdRes.settings_avatar_row) {
		    Intent intent = new Intent();
			intent.setClass(context, GetPhotoActivity.class);
			intent.putExtra("need_crop", true);
			// PhotoResultHolder.callback is static and must be set before the activity starts. It
			// captures the user as it was at click time.
			PhotoResultHolder.callback = new PhotoCallback() {				
				@Override
				public void onPhotoSelected(Bitmap originalBitmap, String path) {
					// A null bitmap sends no request.
					if(originalBitmap!=null)
					{
						// Uploads a copy of the click-time user with the bitmap encoded as JPEG;
						// the new headUrl is taken from the UserModel in the response.
						AccountApi.modifyProfile(user.copy(), null, BitmapUtil.bitmapToJpeg(originalBitmap), 
								new KTNetRequestListener() {					
							@Override
							public void onNetRequestComplete(KTNetRequest request, boolean success,
									  Object response, Object error) {
								// Once the page is destroyed, the result is dropped, including the
								// session update and save.
								if (!isDestroyed()) {
									if (success) {
										UserModel accountModel = (UserModel) response;
										String url = accountModel.headUrl;
										LoginSession.updateHeadUrl(url);
										LoginSession.save(getHostContext());
										AppUtils.showToast(ResourceIds.StringRes.profile_update_success);
									} else {
										CoreUtils.showError(error);
									}
								}
							}
						});
					}			
				}
			};
			context.startActivity(intent);
		} else if (id == ResourceIds.IdRes.settings_password_row) {
			Intent extras = new Intent();			
			// Opens the password editor (type 0) when a password is set, otherwise the form that
			// sets one (type 3).
			extras.putExtra("type", hasPasswordSet() ? 0 : 3);
			AccountEditPage form = new AccountEditPage(AppContext.getContext(), extras);
			openPage(AppContext.getContext(),form);
		} else if (id == ResourceIds.IdRes.settings_email_row) {
			// With an email already bound the row opens nothing; otherwise AccountEditPage opens
			// with type 2.
			if(!hasEmail())
			{
			  Intent extras = new Intent();
			  extras.putExtra("type", 2);
			  AccountEditPage form = new AccountEditPage(AppContext
					.getContext(), extras);		
			  openPage(AppContext.getContext(),form);
			}	
		} else if (id == ResourceIds.IdRes.settings_phone_row) {		    
			// Opens BindPhonePage with no intent and no data map.
			BindPhonePage form = new  BindPhonePage(getHostContext(),null,null);
			openPage(getHostContext(),form);
		} else if (id == ResourceIds.IdRes.settings_logout_row) {
		    // A user with neither email nor phone gets the logout dialog instead; with either one
		    // bound, logout proceeds at once.
		    if (!hasEmail()&&!hasPhone())
			{
			  PermissionDialog.showLoginDialog(context, this, 
					ResourceIds.LayoutRes.logout_dialog, 
					ResourceIds.StringRes.logout_dialog_title,ResourceIds.StringRes.logout_dialog_message, ResourceIds.StringRes.logout_dialog_button);				    
			}else{				
				// Marks ContactFriendsPage for refresh, then clears the session, closes this page
				// and sets the SessionController inactive.
				ContactFriendsPage.needRefresh = true;
				LoginSession.logout();			
				exitPage(getHostContext(), null, null);		
				SessionController.getInstance().setActive(false);				
			}
		} else if (id == ResourceIds.IdRes.settings_gender_row) {
			//choose gender
			showGenderPicker();
		}else if (id == ResourceIds.IdRes.settings_more_row) {
			openPage(CoreUtils.createMorePage(getHostContext(),this));
		}else if (id == ResourceIds.IdRes.settings_nickname_row) {
			Intent extras = new Intent();
			// Type 1 opens AccountEditPage for the nickname.
			extras.putExtra("type", 1);
			AccountEditPage form = new AccountEditPage(AppContext.getContext(), extras);
			openPage(AppContext.getContext(),form);
		}		
	}
}
