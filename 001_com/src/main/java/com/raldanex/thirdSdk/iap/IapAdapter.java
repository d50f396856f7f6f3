/*
 * Base for billing adapters: initIapAdapter stores the activity and listener and caches the
 * service-provider code, subclasses implement sendPayRequest, and every result is passed back
 * through onPayResponse.
 */
package com.raldanex.thirdSdk.iap;

import android.app.Activity;

import com.raldanex.thirdSdk.ServiceProvider;

public abstract class IapAdapter {
	protected Activity _mainActivity;
	protected IIapListener _listener;
    /**
     * Returns the code cached by initIapAdapter; it stays 0 until that call runs.
     */
    protected int SP() { return _sp; } 
    private int _sp;

    private int getServiceProvider() {
        return ServiceProvider.getNSP(_mainActivity);
    }

    public void initIapAdapter(Activity activity, IIapListener listener)
	{
		_mainActivity = activity;
        _listener = listener;
		_sp = getServiceProvider();
	}

    public abstract void sendPayRequest(String product_id, Boolean isSound, int paychanal);
	
	/**
	 * Final so every subclass reports the same way; with no listener set the result is dropped
	 * silently.
	 */
	public final void onPayResponse(String product_id, int resultCode, int paySource)
	{
		if (_listener!=null)
		{
			_listener.payResponse(product_id, resultCode, paySource);
		}
		
	}
	
	public static final int PAY_SOURCE_Unknow	  	= 0;
    public static final int PAY_SOURCE_AppStore     = 1;
    public static final int PAY_SOURCE_Alipay       = 2;
    public static final int PAY_SOURCE_Chinabank    = 3;
    public static final int PAY_SOURCE_Tenpay       = 4;
    public static final int PAY_SOURCE_ChinaMobile  = 5;
    public static final int PAY_SOURCE_ChinaUnicom  = 6;
    public static final int PAY_SOURCE_ChinaTelecom = 7;
    public static final int PAY_SOURCE_Paypal       = 8;
    public static final int PAY_SOURCE_MI           = 9;
}
