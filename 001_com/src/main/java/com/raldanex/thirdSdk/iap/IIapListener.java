/*
 * Receives each payment outcome: the product id, a ResultCode value and a PAY_SOURCE code.
 */
package com.raldanex.thirdSdk.iap;

public interface IIapListener {
	void payResponse(String product_id, int resultCode, int paysource);
}
