package com.oblatia.rp1.billing;

/**
 * Stand-in for Google Play in-app billing's OnIabSetupFinishedListener, which can't be had here: the
 * listener told when billing set-up finishes.
 */
public interface BillingSetupListener {
	void onSetupFinished(BillingResult result);
}
