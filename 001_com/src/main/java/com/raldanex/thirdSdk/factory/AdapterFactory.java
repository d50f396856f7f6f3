package com.raldanex.thirdSdk.factory;

import com.raldanex.thirdSdk.ActivityAdapter;
import com.raldanex.thirdSdk.iap.IapAdapter;

/**
 * Adapter factory is used to abstract the specific third-party SDK.<br/> 
 * The class that is the subclass of the @a AdapterFactory define all business apis of third-party SDK.<br/>
 * We give a default implementation for the specific class,<br/>
 * The implementation class can override the default implementation<br/>
 * by overriding the specific method in its base class<br/>
 *
 */
public abstract class AdapterFactory {

	/**
	 * Returns the lifecycle adapter for the chosen SDK.
	 */
	public abstract ActivityAdapter createActivity();

    /**
     * Returns the payment adapter; callers must call initIapAdapter on it before paying.
     */
    public abstract IapAdapter createIap();
}
