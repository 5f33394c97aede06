package com.valvaza.inappbilling;

/**
 * Part of the in-app billing stand-in (see IabHelper): one bought product.
 */
public class Purchase {
	private String mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}

	public String toString() {
		return "Purchase: " + mSku;
	}
}
