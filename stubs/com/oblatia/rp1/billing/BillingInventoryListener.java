package com.oblatia.rp1.billing;

/**
 * Stand-in for Google Play in-app billing's QueryInventoryFinishedListener, which can't be had here: the
 * listener told when the inventory query finishes.
 */
public interface BillingInventoryListener {
	void onQueryInventoryFinished(BillingResult result, BillingInventory inventory);
}
