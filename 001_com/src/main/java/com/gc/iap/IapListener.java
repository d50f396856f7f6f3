/*
 * Bridges payment results from the third-party SDK back to native code. The constructor registers
 * this listener with the current IAP. payResponse wraps each result and hands it to IapManager's
 * queue. nativePayResponse is the native method that the queue's waiter calls on the GL thread.
 */
package com.gc.iap;

import android.app.Activity;

import com.raldanex.thirdSdk.Facade;
import com.raldanex.thirdSdk.Log;
import com.raldanex.thirdSdk.iap.IIapListener;

public class IapListener implements IIapListener
{
    public
    IapListener(Activity activity)
    {
        // set the current iap
        Facade.getInstance().getCurrentIap().initIapAdapter(activity, this);
    }

    public void
    payResponse(String productId, int resultCode, int paySource)
    {
        Common.logI("IapListener::buyResponse in java, productId:" + productId + ", resultCode:" + resultCode + ", paySource:" + paySource);
        Log.i("IapListener.payResponse method, thread id:" + Thread.currentThread().getId());
        IapResponseInfo iapResponseInfo = new IapResponseInfo(productId, resultCode, paySource);
        IapManager.getInstance().sendPayResponseMessage(iapResponseInfo);
    }

    public static native void
    nativePayResponse(String a_productId, int a_resultCode, int a_paySource);
}
