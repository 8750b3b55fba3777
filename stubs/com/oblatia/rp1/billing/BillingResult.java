package com.oblatia.rp1.billing;

/**
 * Stand-in for the Google Play in-app billing result (IabResult), which can't be had here: a
 * response code (0 is OK) and a message.
 */
public final class BillingResult {
	private final int response;
	private final String message;

	BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "BillingResult: " + message + " (response " + response + ")";
	}
}
