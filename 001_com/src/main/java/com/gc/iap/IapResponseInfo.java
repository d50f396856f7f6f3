package com.gc.iap;

/**
 * Immutable-by-convention result record passed from the listener to the native callback.
 */
public class IapResponseInfo
{
	public String productId = null;
	public int resultCode = 0;
	public int paySource = 0;

	// you cannot create this object outside of the package
	IapResponseInfo(String a_productId, int a_resultCode, int a_paySource)
	{
		this.productId = a_productId;
		this.resultCode = a_resultCode;
		this.paySource = a_paySource;
	}
}
