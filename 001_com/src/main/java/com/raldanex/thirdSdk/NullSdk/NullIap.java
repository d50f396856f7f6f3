/*
 * Pay requests only log; no result ever reaches the listener through onPayResponse.
 */
package com.raldanex.thirdSdk.NullSdk;

import com.raldanex.thirdSdk.Log;
import com.raldanex.thirdSdk.iap.IapAdapter;

public class NullIap extends IapAdapter{

	@Override
	public void sendPayRequest(String productId, Boolean isSound, int paychanal) {
		Log.i("current third-party SDK is null. NullIap::sendBuyRequest");
	}
	
	
}
