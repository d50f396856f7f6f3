/*
 * Picks one carrier billing platform from the service-provider code read during initIapAdapter and
 * routes every pay request to it; results come back through onPayResponse to the listener.
 */
package com.raldanex.thirdsdk;

import android.app.Activity;

import com.raldanex.thirdSdk.iap.IIapListener;
import com.raldanex.thirdSdk.iap.IapAdapter;
import com.raldanex.thirdSdk.iap.ResultCode;
import com.raldanex.thirdsdk.threeservice.platforms.PlatformBase;
import com.raldanex.thirdsdk.threeservice.platforms.PlatformChinaMobile;
import com.raldanex.thirdsdk.threeservice.platforms.PlatformChinaTelecom;
import com.raldanex.thirdsdk.threeservice.platforms.PlatformChinaUnicom;

public class MiAndThreeServiceIap extends IapAdapter{
	/**
	 * The SIM's carrier platform, set by initIapAdapter; null when the carrier is unknown.
	 */
	private static PlatformBase s_platform;
	
	public static PlatformBase getPlatformInstance() {
		return s_platform;
	}
	
	@Override
	public void initIapAdapter(Activity activity, IIapListener listener)
	{
		// The base call must run first: it stores the listener and reads the provider code that
		// SP() returns in the switch below.
		super.initIapAdapter(activity, listener);
		switch (SP()) {
		case PAY_SOURCE_ChinaMobile:
			s_platform = new PlatformChinaMobile(activity, this);
			break;
		case PAY_SOURCE_ChinaUnicom:
			s_platform = new PlatformChinaUnicom(activity, this);
			break;
		case PAY_SOURCE_ChinaTelecom:
			s_platform = new PlatformChinaTelecom(activity, this);
			break;
		default:
			s_platform = null;
			break;
		}
	}
	
	@Override
	public void sendPayRequest(String product_id, Boolean isSound, int paychanal){
		if (s_platform != null) {
			s_platform.onPay(product_id, isSound, paychanal);
		} else {
			// With no platform the request fails at once and is reported with PAY_SOURCE_Unknow
			// instead of a carrier code.
			onPayResponse(product_id, ResultCode.IAP_PAYMENT_FAILED, PAY_SOURCE_Unknow);
		}
	}
}
