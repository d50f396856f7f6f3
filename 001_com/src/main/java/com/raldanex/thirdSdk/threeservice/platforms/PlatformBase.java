/*
 * Common shape of a carrier billing backend: it keeps the activity and the owning IapAdapter given
 * at construction, and subclasses report pay results back through getIap().onPayResponse.
 */
package com.raldanex.thirdsdk.threeservice.platforms;

import android.app.Activity;

import com.raldanex.thirdSdk.iap.IapAdapter;

public abstract class PlatformBase {

	private Activity _mainActivity;
	private IapAdapter _iap;
	
	public PlatformBase(Activity activity, IapAdapter iap) {
		this._mainActivity = activity;
		this._iap = iap;
	}
	
	protected Activity getMainActivity() {
		return this._mainActivity;
	}
	
	protected IapAdapter getIap() {
		return this._iap;
	}
	
	abstract public void onDestroy();
	
	abstract public void onPay(String product_id, Boolean isSound, int paychanal);
	
	abstract public void onPause();
	
	abstract public void onResume();
}
