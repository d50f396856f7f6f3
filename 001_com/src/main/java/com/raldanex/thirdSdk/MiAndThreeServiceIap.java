package com.raldanex.thirdsdk;

import android.app.Activity;

import com.raldanex.thirdSdk.iap.IIapListener;
import com.raldanex.thirdSdk.iap.IapAdapter;
import com.raldanex.thirdsdk.threeservice.platforms.PlatformBase;

public class MiAndThreeServiceIap extends IapAdapter{
	/**
	 * Nothing in this class assigns it, so getPlatformInstance returns null unless set elsewhere.
	 */
	private static PlatformBase s_platform;
	
	public static PlatformBase getPlatformInstance() {
		return s_platform;
	}
	
	@Override
	public void initIapAdapter(Activity activity, IIapListener listener)
	{
		super.initIapAdapter(activity, listener);

	}
	
	@Override
	public void sendPayRequest(String product_id, Boolean isSound, int paychanal){

	}
}
