/*
 * Binds the MiAndThreeService pair: createActivity returns a new MiAndThreeServiceActivity and
 * createIap a new MiAndThreeServiceIap on each call.
 */
package com.raldanex.thirdsdk;

import com.raldanex.thirdSdk.ActivityAdapter;
import com.raldanex.thirdSdk.factory.AdapterFactory;
import com.raldanex.thirdSdk.iap.IapAdapter;

public class Factory extends AdapterFactory{
 	
	@Override
	public ActivityAdapter createActivity() {
		return new MiAndThreeServiceActivity();
	}
	
	@Override
	public IapAdapter createIap() {
		return new MiAndThreeServiceIap();
	}
}
