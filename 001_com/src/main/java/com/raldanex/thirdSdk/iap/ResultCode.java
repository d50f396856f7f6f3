/*
 * Integer outcomes sent to IIapListener.payResponse; the carrier platforms map their SDK results
 * onto PURCHAED, FAILED, REMOVED and TIMEOUT.
 */
package com.raldanex.thirdSdk.iap;

public class ResultCode {
	public static final int IAP_PAYMENT_PURCHASING = 0x00000000;

    public static final int IAP_PAYMENT_PURCHAED   = 0x00000001;

    public static final int IAP_PAYMENT_FAILED     = 0x00000002;

    public static final int IAP_PAYMENT_RESTORED   = 0x00000003;

    public static final int IAP_PAYMENT_REMOVED    = 0x00000004;

    public static final int IAP_PAYMENT_TIMEOUT    = 0x00000005;
}
