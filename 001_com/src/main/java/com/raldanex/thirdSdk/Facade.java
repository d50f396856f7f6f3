package com.raldanex.thirdSdk;

import com.raldanex.thirdSdk.NullSdk.NullFactory;
import com.raldanex.thirdSdk.factory.AdapterFactory;
import com.raldanex.thirdSdk.iap.IapAdapter;

/**
 * Process singleton that picks the third-party SDK: the build's com.raldanex.thirdsdk.Factory,
 * or NullFactory where that class is absent. Each adapter is created once, so the listener set on
 * the iap adapter stays.
 */
public class Facade {
	private static final String FACTORY_CLASS = "com.raldanex.thirdsdk.Factory";
	private static Facade s_instance = null;
	private ActivityAdapter _activity;
	private IapAdapter _iap;

	public static synchronized Facade getInstance() {
		if (s_instance == null) {
			s_instance = new Facade();
		}
		return s_instance;
	}

	private Facade() {
		AdapterFactory factory;
		try {
			factory = (AdapterFactory) Class.forName(FACTORY_CLASS).newInstance();
		} catch (Exception e) {
			Log.i("no " + FACTORY_CLASS + ", using NullFactory");
			factory = new NullFactory();
		}
		_activity = factory.createActivity();
		_iap = factory.createIap();
	}

	public ActivityAdapter getCurrentActivity() {
		return _activity;
	}

	public IapAdapter getCurrentIap() {
		return _iap;
	}
}
