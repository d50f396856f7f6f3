/*
 * Forwards activity lifecycle events to the carrier platform that MiAndThreeServiceIap picked,
 * reading it through the static getPlatformInstance on every pause, resume and destroy. That
 * platform is set only by initIapAdapter, so lifecycle calls made before it, or on a SIM with no
 * known carrier, find null and do nothing. The more-games action runs the base handling first and
 * then goes to CheckTool.
 */
package com.raldanex.thirdsdk;

import android.app.Activity;

import cn.play.dserv.CheckTool;

import com.raldanex.thirdSdk.ActivityAdapter;
import com.raldanex.thirdSdk.Log;
import com.raldanex.thirdsdk.threeservice.platforms.PlatformBase;

public class MiAndThreeServiceActivity extends ActivityAdapter{

	 private Activity _mainActivity;
	
	private long _miUserId;
	
	@Override
	public void loadLibraryInStatic(){
		System.out.println("MiAndThreeServiceActivity" + " loadLibraryInStatic");
		super.loadLibraryInStatic();
		
		
	}
	
	public void PopLoginWindow() {
		
	}
	
	public boolean isMiUserLogin() {
		return true;
	}
	
	@Override
	public void onCreate(Activity activity) {
		System.out.println("+++++++++++++bbb++++++++++++++" +"ready oncreate");
		_mainActivity = activity;
		
	}
	
	@Override
	public void onDestroy(Activity activity) {
		// Looked up on each call rather than cached, so a platform created or replaced by a later
		// initIapAdapter is still reached.
		PlatformBase platform = MiAndThreeServiceIap.getPlatformInstance();
		if (platform!=null) {
			platform.onDestroy();
		}
	}
	
	@Override
	public void onKeybackPressed(Activity activity) {
		super.onKeybackPressed(activity);
		Log.i("egame activity onKeybackPressed");
	}
	
	
	@Override
	public void moreGame(Activity activity){
	    super.moreGame(activity);
	    CheckTool.more(activity);
	}
	
	@Override
	public void onPause(Activity activity) {
		PlatformBase platform = MiAndThreeServiceIap.getPlatformInstance();
		if (platform!=null) {
			platform.onPause();
		}
	}
	
	@Override
	public void onResume(Activity activity) {
		PlatformBase platform = MiAndThreeServiceIap.getPlatformInstance();
		if (platform!=null) {
			platform.onResume();
		}
	}
}
