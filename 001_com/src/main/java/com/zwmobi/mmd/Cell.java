package com.zwmobi.mmd;

import android.app.Activity;
import android.os.Bundle;

import com.gc.ad.admob.AdmobManager;
import com.gc.android.PlatformAdapter;
import com.gc.iap.IapManager;
import com.gc.social.SocialManager;
import com.elmetia.open.ElmeTia;
import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.raldanex.thirdSdk.Facade;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The game's main activity: loads the native game, starts the Java parts it calls, and forwards
 * the lifecycle to the third-party SDK's activity adapter.
 */
public class Cell extends Activity
{
	public static Cell pthis = null;

	/**
	 * The engine's GL thread; native callbacks run only here.
	 */
	private static final ExecutorService s_glThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r)
		{
			Thread t = new Thread(r, "GLThread");
			t.setDaemon(true);
			return t;
		}
	});

	static {
		Facade.getInstance().getCurrentActivity().loadLibraryInStatic();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		pthis = this;
		Facade.getInstance().getCurrentActivity().onCreate(this);
		PlatformAdapter.getInstance().init(this);
		IapManager.getInstance().init(this);
		SocialManager.getInstance().init(this);
		AdmobManager.getInstance();
		ElmeTia.init(this, getString(R.string.community_app_key));
	}

	public void runOnGLThread(Runnable runnable)
	{
		s_glThread.execute(runnable);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Facade.getInstance().getCurrentActivity().onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Facade.getInstance().getCurrentActivity().onResume(this);
		// Pages waiting for the player to come back (e.g. from location settings) search again.
		EventBus.post(new Event("elmetia.notification.core.activity.resume"));
	}

	@Override
	protected void onDestroy()
	{
		Facade.getInstance().getCurrentActivity().onDestroy(this);
		IapManager.purgeInstance();
		SocialManager.purgeInstance();
		AdmobManager.purgeInstance();
		super.onDestroy();
	}
}
