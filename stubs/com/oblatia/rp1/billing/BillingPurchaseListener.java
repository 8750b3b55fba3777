package com.oblatia.rp1.billing;

/**
 * Stand-in for Google Play in-app billing's OnIabPurchaseFinishedListener, which can't be had here: the
 * listener told when a purchase flow finishes.
 */
public interface BillingPurchaseListener {
	void onPurchaseFinished(BillingResult result, BillingPurchase purchase);
}
