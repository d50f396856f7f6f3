/*
 * Stands in when no third-party SDK is bound: each of the four lifecycle callbacks only writes a
 * log line naming the event.
 */
package com.raldanex.thirdSdk.NullSdk;

import android.app.Activity;

import com.raldanex.thirdSdk.ActivityAdapter;
import com.raldanex.thirdSdk.Log;

public class NullActivity extends ActivityAdapter{

	@Override
	public void onCreate(Activity activity) {
		Log.i("current third-party SDK is null. NullActivity::onCreate");
	}
	
	@Override
	public void onDestroy(Activity activity) {
		Log.i("current third-party SDK is null. onDestroy");
	}
	
	@Override
	public void onPause(Activity activity) {
		Log.i("current third-party SDK is null. onPause");
	}
	
	@Override
	public void onResume(Activity activity) {
		Log.i("current third-party SDK is null. onResume");
	}
	
	
}
