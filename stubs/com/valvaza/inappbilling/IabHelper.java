package com.valvaza.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the in-app billing helper and the store behind it, which are not rebuilt here. It
 * answers as a store where nothing is bought: setup succeeds, the inventory holds no purchase and
 * comes back later on the main thread, as a real query's answer does, a purchase flow ends in a
 * failure with no purchase, and no activity result is its own. Only a test's own call to
 * setBoughtForTest marks a product as bought.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private static final String TAG = "IabHelper";
	private static final Set<String> boughtSkus = new HashSet<String>();

	private boolean mDebugLog = false;

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/**
	 * For tests only: the products that count as bought from now on; none when called without
	 * any.
	 */
	public static void setBoughtForTest(String... skus) {
		boughtSkus.clear();
		boughtSkus.addAll(Arrays.asList(skus));
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * The listener is called before startSetup returns, always with success; the sample billing
	 * helper answers only after binding its billing service and can report it unavailable.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		logDebug("Setup.");
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		for (String sku : boughtSkus) {
			inventory.addPurchase(new Purchase(sku));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		logDebug("Purchase flow for " + sku);
		if (boughtSkus.contains(sku)) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Nothing was bought."), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		logDebug("Disposing.");
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}
}
