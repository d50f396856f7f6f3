/*
 * Wraps the GameInterface billing SDK: the constructor initializes it, and onPay starts billing
 * with a callback that turns the SDK's result code into a ResultCode and reports it as
 * PAY_SOURCE_ChinaMobile.
 */
package com.raldanex.thirdsdk.threeservice.platforms;

import android.app.Activity;

import cn.cmgame.billing.api.GameInterface;

import com.raldanex.thirdSdk.iap.IapAdapter;
import com.raldanex.thirdSdk.iap.ResultCode;

public class PlatformChinaMobile extends PlatformBase {
	
	public PlatformChinaMobile(Activity activity, IapAdapter iap) {
		super(activity, iap);
		
		GameInterface.initializeApp(getMainActivity());
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public void onPause() {
		
	}
	
	@Override
	public void onPay(final String product_id, Boolean isSound, int paychanal) {
		
		final GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {
			
			@Override
			public void onResult(int resultCode, String billingIndex, Object obj) {
				// Any result code other than 1 or 2 falls through and is reported as REMOVED.
				int eventRet = ResultCode.IAP_PAYMENT_REMOVED;
				
				switch (resultCode) {
				case 1: // 计费成功
					// On success the extra object's text is checked; when it reads "10" the
					// payment is reported as TIMEOUT instead of PURCHAED.
					if ("10".equals(obj.toString()))// 此处特意为FUNCODE:10做判读
					{
						eventRet = ResultCode.IAP_PAYMENT_TIMEOUT;
					}
					else {
						eventRet = ResultCode.IAP_PAYMENT_PURCHAED;
					}
					break;
				case 2: // 计费失败
					eventRet = ResultCode.IAP_PAYMENT_FAILED;
					break;
				default:
					break;
				}
				
				getIap().onPayResponse(product_id, eventRet, IapAdapter.PAY_SOURCE_ChinaMobile);
			}
		};
		try {
			// 获取通讯编号
			String tmpBillingIndex = "00" + product_id;
			// The billing index is "00" plus the product id, so product "5" bills index "005".
			GameInterface.doBilling(getMainActivity(), true, isSound, tmpBillingIndex, null, payCallback);
		} catch (Exception e) {
			e.printStackTrace();
			// A thrown exception is reported as FAILED right away, so the caller still gets an
			// answer.
			getIap().onPayResponse(product_id, ResultCode.IAP_PAYMENT_FAILED, IapAdapter.PAY_SOURCE_ChinaMobile);
		}
		
	}
	@Override
	public void onResume() {
		
	}

}
