package com.oblatia.rp1.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Play in-app billing inventory (Inventory), which can't be had here: the
 * purchases owned, by SKU. The stand-in's inventory is always empty.
 */
public final class BillingInventory {
	private final Map<String, BillingPurchase> purchases = new HashMap<String, BillingPurchase>();

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public BillingPurchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
