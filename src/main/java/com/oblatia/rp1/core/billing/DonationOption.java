/*
 * Pairs a whole donation amount with the store product identifier that sells it; both fields are
 * fixed once built.
 */
package com.oblatia.rp1.core.billing;

final class DonationOption {
	public final String sku;
	public final int amount;


	/**
	 * @param amount
	 *            donation amount
	 */
	public DonationOption(int amount, String sku) {
		this.amount = amount;
		this.sku = sku;
	}
}
