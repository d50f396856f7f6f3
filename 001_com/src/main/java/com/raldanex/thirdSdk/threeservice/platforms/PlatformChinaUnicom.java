/*
 * Wraps the Utils billing SDK: pause and resume are forwarded to it, and onPay translates the
 * game's product id into a pay code through a fixed table and reports the SDK's result as
 * PAY_SOURCE_ChinaUnicom.
 */
package com.raldanex.thirdsdk.threeservice.platforms;

import android.app.Activity;
import android.widget.Toast;

import com.raldanex.thirdSdk.Log;
import com.raldanex.thirdSdk.iap.IapAdapter;
import com.raldanex.thirdSdk.iap.ResultCode;
import com.unicom.dcLoader.Utils;

import java.util.HashMap;
import java.util.Map;

public class PlatformChinaUnicom extends PlatformBase {

	/**
	 * Filled only in the constructor; keys are game product ids, values the SDK pay codes.
	 */
	private Map<String, String> _chinaUnicomProductIdMapping = new HashMap<String, String>();
	
	private String getPayCode(String product_id) {
		String ret = "";
		// An unmapped id logs an error and yields the empty string, which onPay still passes to
		// the SDK.
		if (_chinaUnicomProductIdMapping.containsKey(product_id)) {
			ret = _chinaUnicomProductIdMapping.get(product_id);
		}
		else {
			Log.e("This is for unicm 3 1 2");
		}
		
		return ret;
	}

	/**
	 * The table is not in id order: product "1" maps to "003", "2" to "001" and "3" to "002".
	 */
	public PlatformChinaUnicom(Activity activity, IapAdapter iap) {
		super(activity, iap);
		// 3
		_chinaUnicomProductIdMapping.put("1", "003");
		// 1
		_chinaUnicomProductIdMapping.put("2", "001");
		// 2
		_chinaUnicomProductIdMapping.put("3", "002");
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onPause() {
		Utils.getInstances().onPause(getMainActivity());
	}

	@Override
	public void onPay(final String product_id, Boolean isSound, int paychanal) {
		String payCode = getPayCode(product_id);
		Utils.getInstances().pay(getMainActivity(), payCode,
				new Utils.UnipayPayResultListener() {
					@Override
					public void PayResult(String payCode, int resultCode,
							int flag, String message) {
						
						Log.i("UnipayPayResultListener PayResult, thread id:"
								+ Thread.currentThread().getId());
						// Result codes other than 1 (success) or 2 (failure) are reported as
						// REMOVED.
						int ret = ResultCode.IAP_PAYMENT_REMOVED;
						switch (resultCode) {
						case 1: // 支付成功
							ret = ResultCode.IAP_PAYMENT_PURCHAED;
							break;
						case 2: // 支付失败
							ret = ResultCode.IAP_PAYMENT_FAILED;
							String result = "支付失败！paycode:" + payCode + "，支付结果："
									+ resultCode + "，回调类型：" + flag + "，结果："
									+ message;
							// On failure a long toast shows the pay code, result code, callback
							// flag and message before the listener is told FAILED.
							Toast.makeText(getMainActivity(), result, Toast.LENGTH_LONG)
							.show();
							break;
						default:
							break;
						}
						getIap().onPayResponse(product_id, ret, IapAdapter.PAY_SOURCE_ChinaUnicom);
					}
				});
	}

	@Override
	public void onResume() {
		Utils.getInstances().onResume(getMainActivity());
	}

}
