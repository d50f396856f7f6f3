package com.elmefen.sdk;

import com.raldanex.thirdSdk.Facade;
import com.raldanex.thirdSdk.Log;
import com.raldanex.thirdSdk.iap.IapAdapter;

/**
 * Entry of the pay SDK: a pay request goes to the current third-party iap adapter, which answers
 * through the listener the game registered on it.
 */
public class Sdk {
    private static Sdk s_sdk = null;

    /**
     * Made once on first call; synchronized so two threads never make two.
     */
    public static synchronized Sdk getSdk() {
        if (s_sdk == null) {
            s_sdk = new Sdk();
        }
        return s_sdk;
    }

    /**
     * price is in fen; the carrier picks the product by payCode.
     */
    public static void pay(String payCode, int price, String tag, String name, String extra) {
        // Only payCode goes on to the adapter. price, tag and name are logged, and extra is not
        // used.
        Log.i("Sdk.pay " + tag + ", payCode:" + payCode + ", price:" + price + ", name:" + name);
        // Always passes TRUE and PAY_SOURCE_Unknow. The answer reaches the listener registered on
        // the adapter, not this method.
        Facade.getInstance().getCurrentIap().sendPayRequest(payCode, Boolean.TRUE, IapAdapter.PAY_SOURCE_Unknow);
    }
}
