/*
 * Package-private carrier for one buy request, sent as a Message object to the handler.
 */
package com.gc.iap;

class ProductMessageInfo
{
	public String productId;
	public boolean canRepeatedBuy;
	public int quantity;
}
