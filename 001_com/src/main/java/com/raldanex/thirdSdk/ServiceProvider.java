package com.raldanex.thirdSdk;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.raldanex.thirdSdk.iap.IapAdapter;

/**
 * The network service provider of the SIM, as an IapAdapter.PAY_SOURCE_* value.
 */
public class ServiceProvider {

	public static int getNSP(Activity activity) {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getSimOperator();
		if ("46000".equals(operator) || "46002".equals(operator) || "46007".equals(operator)) {
			return IapAdapter.PAY_SOURCE_ChinaMobile;
		}
		if ("46001".equals(operator) || "46006".equals(operator)) {
			return IapAdapter.PAY_SOURCE_ChinaUnicom;
		}
		if ("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator)) {
			return IapAdapter.PAY_SOURCE_ChinaTelecom;
		}
		return IapAdapter.PAY_SOURCE_Unknow;
	}
}
