package com.oblatia.rp1.billing;

/**
 * Stand-in for a Google Play in-app purchase (Purchase), which can't be had here: just its SKU.
 */
public final class BillingPurchase {
	private final String sku;

	BillingPurchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	@Override
	public String toString() {
		return "BillingPurchase: " + sku;
	}
}
