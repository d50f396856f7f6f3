/*
 * Binds a phone number to the account, reusing the PhoneFormPage form and supplying this page's
 * view ids. When the user has no password, a password field is also shown, validated and sent with
 * the bind. A successful bind updates the session user, saves it, posts the phone bind event that
 * AccountSettingsPage listens for, and closes the page.
 */
package com.elmetia.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.elmetia.account.api.AccountApi;
import com.elmetia.account.form.PhoneFormPage;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.login.LoginSession;
import com.elmetia.model.UserModel;
import com.elmetia.res.R;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.AppUtils;
import com.elmetia.tools.Tools;

import java.util.HashMap;

public class BindPhonePage extends PhoneFormPage{
	
	public BindPhonePage(Context context, Intent intent,  HashMap<String, Object> dataMap) {
		super(context, intent, dataMap);
	}
	
	@Override
	protected View createHeaderView(Context context) {
		TabbarFactory.BarOptions barOptions = new TabbarFactory.BarOptions();
		barOptions.leftEnabled = true;
		barOptions.title = context.getString(ResourceIds.StringRes.bind_phone_title);
		return TabbarFactory.createActionBar(context, this, barOptions);
	}		

	@Override
	protected void onContentReady(Context context, View rootView, int style) {		
		super.onContentReady(context, rootView, style);
		// The password field is revealed only for users without a password, the same choice
		// getPasswordViewId makes.
		if (!LoginSession.currentUser().hasPassword())
		{
		  rootView.findViewById(getPasswordViewId()).setVisibility(View.VISIBLE);	
		}
	}	

	@Override
	protected void onBindItem(Context context, View itemView, int index) {
	}

	@Override
	protected int[] getClickViewIds() {
		return new int[] { ResourceIds.IdRes.phone_bind_submit, ResourceIds.IdRes.phone_bind_clear,
				ResourceIds.IdRes.phone_bind_cancel };
	}
	
	@Override
	protected int getLayoutId() {
		return ResourceIds.LayoutRes.bind_phone_page;
	}	

	@Override
	protected int getTitleViewId() {
		return 0;
	}

	@Override
	protected int getClearButtonId() {
		return ResourceIds.IdRes.phone_bind_clear;
	}

	@Override
	protected int getCancelButtonId() {
		return ResourceIds.IdRes.phone_bind_cancel;
	}

	@Override
	protected int getSubmitButtonId() {
		return ResourceIds.IdRes.phone_bind_submit;
	}

	@Override
	protected int getPhoneViewId() {
		return ResourceIds.IdRes.phone_bind_number;
	}

	@Override
	protected int getPasswordViewId() {
		// Returns 0 when the user already has a password, otherwise the password field id; one
		// branch always overwrites the first assignment.
		int id = ResourceIds.IdRes.phone_bind_password;
		if (LoginSession.currentUser().hasPassword())
		{
			id = 0;
		}else
		{
			id = ResourceIds.IdRes.phone_bind_password;
		}
		 
		return id;
	}

	@Override
	protected int getCodeViewId() {
		return ResourceIds.IdRes.phone_bind_code;
	}

	@Override
	protected int getSendCodeViewId() {
		return R.id.phone_bind_send_code;
	}
	
	@Override
	protected int getPageType() {
		return 1;
	}	

	@Override
	public void onClick(View view) {
		// The base handler runs first for every click, including submit.
		super.onClick(view);
		if (view.getId() == getSubmitButtonId()) {
			String phone = ((TextView) getContentView().findViewById(getPhoneViewId())).getText()
					.toString();

			String code = ((TextView) getContentView().findViewById(getCodeViewId())).getText()
					.toString();

			String newPassword = null;
			UserModel userModel = LoginSession.currentUser();
			// With a password already set, isOk starts true and no password is sent. Otherwise the
			// entered text must pass Tools.isValidPassword, and if it fails nothing is sent.
			boolean isOk = userModel.hasPassword() ? true : false;
			if (!userModel.hasPassword()) {
				newPassword = ((TextView) getContentView().findViewById(getPasswordViewId())).getText()
						.toString();
				isOk = Tools.isValidPassword(getHostContext(), newPassword);
			}

			if (isOk) {			  
			  // region comes from PhoneFormPage and supplies the dial code.
			  AccountApi.bindPhone(region.dialCode, phone, newPassword, code,new KTNetRequestListener() {
				    
				    @Override
				    public void onNetRequestComplete( KTNetRequest r, boolean success,Object data, Object error) {				
							
						if (success) {
						  UserModel userModel = (UserModel)data;
						  // passwordFlag becomes 1 after any success, so hasPasswordSet on the
						  // settings page turns true.
						  LoginSession.currentUser().passwordFlag=1;
						  UserModel currentUser = LoginSession.currentUser();
						  // Only the number and region code are copied from the response onto the
						  // session user.
						  currentUser.phoneNumber = userModel.phoneNumber;
						  currentUser.phoneRegionCode = userModel.phoneRegionCode;
						  LoginSession.save(getHostContext());
						  
						  AppUtils.showToast(ResourceIds.StringRes.bind_phone_success);						  
						  
						  Event event = new Event("elmetia.notification.account.phone.bind");
						  // This event makes AccountSettingsPage run refreshPhone, which also
						  // refreshes its password text.
						  EventBus.post(event);
						  exitPage(getHostContext(), null, null);
						}else
						{													
							CoreUtils.showError(error);								
						}						

					}
				});				
			}
		}
	}

}
