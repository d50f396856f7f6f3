/*
 * Produces the no-SDK pair, a NullActivity and a NullIap, so callers get adapters that only log.
 */
package com.raldanex.thirdSdk.NullSdk;

import com.raldanex.thirdSdk.ActivityAdapter;
import com.raldanex.thirdSdk.factory.AdapterFactory;
import com.raldanex.thirdSdk.iap.IapAdapter;

public class NullFactory extends AdapterFactory{

	@Override
	public ActivityAdapter createActivity() {
		return new NullActivity();
	}

	@Override
	public IapAdapter createIap() {
	    return new NullIap();
	}
	
}
