/*
 * Application hook for the no-SDK case; onCreate only logs that no third-party SDK is present.
 */
package com.raldanex.thirdSdk.NullSdk;

import com.raldanex.thirdSdk.ApplicationAdapter;
import com.raldanex.thirdSdk.Log;

public class NullApplication extends ApplicationAdapter{
	
	@Override
	public void onCreate() {
		Log.i("current third-party SDK is null. NullApplication::onCreate");
	}
	
}
