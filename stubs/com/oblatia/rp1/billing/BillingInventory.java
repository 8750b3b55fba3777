package com.oblatia.rp1.billing;

/**
 * Stand-in for the Google Play in-app billing inventory (Inventory), which can't be had here: the
 * purchases owned, by SKU. Nothing is ever owned.
 */
public final class BillingInventory {

	public boolean hasPurchase(String sku) {
		return false;
	}

	public BillingPurchase getPurchase(String sku) {
		return null;
	}
}
