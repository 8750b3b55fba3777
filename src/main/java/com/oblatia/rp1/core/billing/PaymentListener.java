package com.oblatia.rp1.core.billing;

/**
 * Receives updates on a donation transaction.
 */
public interface PaymentListener {
	/**
	 * Called when a donation transaction is started.
	 */
	public void onDonationStarted();


	/**
	 * Called when the donation transaction failed.
	 */
	void onDonationFailed();


	/**
	 * amount is the whole-unit value of the purchased option; payload is the one given to
	 * startDonation.
	 */
	void onDonationSuccess(int amount, String payload);
}
