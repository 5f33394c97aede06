package com.valvaza.inappbilling;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the in-app billing stand-in (see IabHelper): the products that are bought.
 */
public class Inventory {
	private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}
}
