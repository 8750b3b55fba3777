package com.oblatia.rp1.billing;

/**
 * Stand-in for Google Play in-app billing's OnConsumeFinishedListener, which can't be had here: the
 * listener told when consuming a purchase finishes.
 */
public interface BillingConsumeListener {
	void onConsumeFinished(BillingPurchase purchase, BillingResult result);
}
