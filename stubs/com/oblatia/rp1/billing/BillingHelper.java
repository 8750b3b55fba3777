package com.oblatia.rp1.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for Google Play in-app billing (IabHelper), which can't be had here. It answers unpaid:
 * set-up works, nothing is owned and a purchase does not go through. Only a test's own call to
 * answerPaidForTest makes a purchase succeed.
 */
public final class BillingHelper {
	private static boolean answerPaid = false;

	private boolean disposed = false;

	public static void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	public BillingHelper(Activity activity, String publicKey) {
	}

	public void startSetup(BillingSetupListener listener) {
		listener.onSetupFinished(new BillingResult(0, "Setup successful."));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, BillingInventoryListener listener) {
		listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refresh successful."), new BillingInventory());
	}

	public void consumeAsync(BillingPurchase purchase, BillingConsumeListener listener) {
		if (listener != null) {
			listener.onConsumeFinished(purchase, new BillingResult(0, "Successful consume of sku " + purchase.getSku()));
		}
	}

	public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode, BillingPurchaseListener listener, String extraData) {
		if (disposed) {
			return;
		}
		if (answerPaid) {
			listener.onPurchaseFinished(new BillingResult(0, "Success"), new BillingPurchase(sku));
		} else {
			// 3: billing unavailable
			listener.onPurchaseFinished(new BillingResult(3, "Billing unavailable"), null);
		}
	}

	/**
	 * The stand-in starts no store screen, so no result is ever its own.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		disposed = true;
	}
}
