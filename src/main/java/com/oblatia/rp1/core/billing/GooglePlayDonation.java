/*
 * Connects donation requests to in-app billing through BillingHelper. The constructor decodes the
 * stored public key and starts asynchronous setup; onSetupFinished then queries the inventory, and
 * onQueryInventoryFinished consumes a leftover test purchase if one is found. startDonation maps
 * the amount to a product id and launches the purchase flow. The caller must forward activity
 * results through onActivityResult so the helper can end the flow in onPurchaseFinished, which
 * reports success or failure to the listener. dispose nulls the helper, and the billing callbacks
 * check for that and stop.
 */
package com.oblatia.rp1.core.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import com.oblatia.rp1.R;
import com.oblatia.rp1.billing.BillingConsumeListener;
import com.oblatia.rp1.billing.BillingHelper;
import com.oblatia.rp1.billing.BillingInventory;
import com.oblatia.rp1.billing.BillingInventoryListener;
import com.oblatia.rp1.billing.BillingPurchase;
import com.oblatia.rp1.billing.BillingPurchaseListener;
import com.oblatia.rp1.billing.BillingResult;
import com.oblatia.rp1.billing.BillingSetupListener;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.CommonUtils;

/**
 * Implementation to receive donations via Google Play
 */

public final class GooglePlayDonation extends PaymentProvider implements BillingSetupListener, BillingConsumeListener, BillingInventoryListener, BillingPurchaseListener {

	/**
	 * Null after dispose; the callbacks read null as "disposed" and return without acting.
	 */
	private BillingHelper billingHelper;
	private Activity activity;
	private PaymentListener listener;
	/**
	 * Holds the payload from the latest startDonation and is handed back unchanged on success; a
	 * newer call overwrites it, so overlapping donations would share one value.
	 */
	private String pendingPayload;
	/**
	 * Each amount appears once, so the lookups in both directions are unambiguous; an unlisted
	 * amount such as 16 gets no product id, and startDonation then launches nothing.
	 */
	private DonationOption[] donations = new DonationOption[] { //
	new DonationOption(1, "com.oblatia.rp1.donate_1"), //
			new DonationOption(2, "com.oblatia.rp1.donate_2"), //
			new DonationOption(3, "com.oblatia.rp1.donate_3"), //
			new DonationOption(4, "com.oblatia.rp1.donate_4"), //
			new DonationOption(5, "com.oblatia.rp1.donate_5"), //
			new DonationOption(6, "com.oblatia.rp1.donate_6"), //
			new DonationOption(7, "com.oblatia.rp1.donate_7"), //
			new DonationOption(8, "com.oblatia.rp1.donate_8"), //
			new DonationOption(9, "com.oblatia.rp1.donate_9"), //
			new DonationOption(10, "com.oblatia.rp1.donate_10"), //
			new DonationOption(11, "com.oblatia.rp1.donate_11"), //
			new DonationOption(12, "com.oblatia.rp1.donate_12"), //
			new DonationOption(13, "com.oblatia.rp1.donate_13"), //
			new DonationOption(14, "com.oblatia.rp1.donate_14"), //
			new DonationOption(15, "com.oblatia.rp1.donate_15"), //
			new DonationOption(20, "com.oblatia.rp1.donate_20"), //
			new DonationOption(25, "com.oblatia.rp1.donate_25"), //
			new DonationOption(30, "com.oblatia.rp1.donate_30"), //
			new DonationOption(35, "com.oblatia.rp1.donate_35"), //
			new DonationOption(40, "com.oblatia.rp1.donate_40"), //
			new DonationOption(45, "com.oblatia.rp1.donate_45"), //
			new DonationOption(50, "com.oblatia.rp1.donate_50"), //
			new DonationOption(75, "com.oblatia.rp1.donate_75"), //
			new DonationOption(100, "com.oblatia.rp1.donate_100"), //
	};

	public GooglePlayDonation(Activity activity) {
		AppLog.debug("GooglePlayPayment", "Initializing google play payments");
		this.activity = activity;
		final Resources resources = activity.getResources();
		// The resource holds the key in encoded form; it is decoded before the helper receives it.
		final String key = resources.getString(R.string.billing_public_key);
		// Create the helper, passing it the activity and the public
		// key to verify signatures with
		final String publicKey = CommonUtils.decodeBase64Xor(key);
		AppLog.debug("GooglePlayPayment", "Creating IAB helper.");
		this.billingHelper = new BillingHelper(activity, publicKey);
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		AppLog.debug("GooglePlayPayment", "Starting setup.");
		// The constructor returns before setup has finished; the inventory query waits for
		// onSetupFinished to report success.
		this.billingHelper.startSetup(this);
	}


	/**
	 * Linear search over the table; an unknown id yields 0, while "com.oblatia.rp1.donate_25"
	 * yields 25.
	 */
	private int amountForSku(String sku) {
		for (DonationOption option : donations) {
			if (option.sku.equals(sku)) {
				return option.amount;
			}
		}
		return 0;
	}


	/**
	 * Same search as amountForSku but as a yes/no test, used so that purchases of other products
	 * are not reported as donations.
	 */
	private boolean isDonationSku(String sku) {
		for (DonationOption option : donations) {
			if (option.sku.equals(sku)) {
				return true;
			}
		}
		return false;
	}


	@Override
	public final void onConsumeFinished(BillingPurchase purchase, BillingResult result) {
		AppLog.debug("GooglePlayPayment", "Consumption finished. Purchase: " + purchase + ", result: " + result);
		// if we were disposed of in the meantime, quit.
		if (this.billingHelper == null) {
			return;
		}
		// Either outcome is only logged; the listener is not told about consumption.
		if (result.isSuccess()) {
			AppLog.debug("GooglePlayPayment", "Consumption successful. Provisioning.");
		} else {
			AppLog.warn("GooglePlayPayment", "Not consumed: " + result);
		}
		AppLog.debug("GooglePlayPayment", "End consumption flow.");
	}


	/**
	 * Called by Billing helper when a query is finished.
	 */
	@Override
	public final void onQueryInventoryFinished(BillingResult result, BillingInventory inventory) {
		AppLog.debug("GooglePlayPayment", "Query inventory finished.");
		if (this.billingHelper == null) {
			return;
		}
		// Is it a failure?
		if (result.isFailure()) {
			AppLog.warn("GooglePlayPayment", "Failed to query inventory: " + result);
			return;
		} else if (inventory.hasPurchase("android.test.purchased")) {
			// consume a leftover test purchase
			this.billingHelper.consumeAsync(inventory.getPurchase(("android.test.purchased")), null);
		}
		// Reached on every successful query, found test purchase or not; a consumption started
		// above runs asynchronously and may still be pending here.
		AppLog.debug("GooglePlayPayment", "Query inventory was successful.");
		AppLog.debug("GooglePlayPayment", "Initial inventory query finished; enabling main UI.");
	}


	@Override
	public final void dispose() {
		AppLog.debug("GooglePlayPayment", "Destroying helper.");
		if (this.billingHelper != null) {
			this.billingHelper.dispose();
			// Clearing the field lets later callbacks detect disposal, and the null check makes a
			// second dispose call do nothing.
			this.billingHelper = null;
		}
	}


	@Override
	public final void onPurchaseFinished(BillingResult result, BillingPurchase purchase) {
		AppLog.debug("GooglePlayPayment", "Purchase finished: " + result + ", purchase: " + purchase);
		// if we were disposed of in the meantime, quit.
		if (this.billingHelper == null) {
			return;
		}
		// A failed purchase ends the flow with onDonationFailed, if a listener is set.
		if (result.isFailure()) {
			AppLog.warn("GooglePlayPayment", "Error purchasing: " + result);
			if (this.listener != null) {
				this.listener.onDonationFailed();
			}
			return;
		} else {
			AppLog.debug("GooglePlayPayment", "Purchase successful: " + purchase.getSku());
			// A successful purchase whose id is not in the table is logged, but neither success
			// nor failure is reported.
			if (isDonationSku(purchase.getSku())) {
				AppLog.debug("GooglePlayPayment", "is valid SKU, report success");
				if (this.listener != null) {
					// The amount comes from the purchased id, not from the amount requested; for
					// example "com.oblatia.rp1.donate_50" reports 50.
					this.listener.onDonationSuccess(amountForSku(purchase.getSku()), this.pendingPayload);
				}
			}
		}
	}


	@Override
	public final void onSetupFinished(BillingResult result) {
		AppLog.debug("GooglePlayPayment", "Setup finished.");
		if (!result.isSuccess()) {
			// there was a problem.
			AppLog.warn("GooglePlayPayment", "Problem setting up in-app billing: " + result);
		} else if (this.billingHelper != null) {
			// IAB is set up, now get an inventory of what we own.
			AppLog.debug("GooglePlayPayment", "Setup successful. Querying inventory.");
			// This object is the listener, so the result arrives in onQueryInventoryFinished.
			this.billingHelper.queryInventoryAsync(true, null, this);
		}
	}


	@Override
	public final void startDonation(int amount, String payload) {
		// Stored before the lookup so that onPurchaseFinished can return it with the success
		// report.
		this.pendingPayload = payload;
		if (this.listener != null) {
			// Sent before the id lookup, so the listener hears of a start even when the amount has
			// no id and nothing is launched.
			this.listener.onDonationStarted();
		}
		String sku = null;
		for (DonationOption option : this.donations) {
			if (option.amount == amount) {
				sku = option.sku;
				break;
			}
		}
		if (sku != null) {
			AppLog.debug("GooglePlayPayment", "Donating: " + sku);
			// The result of this flow comes back through the hosting activity; it reaches
			// onPurchaseFinished only if that activity passes it to onActivityResult.
			this.billingHelper.launchPurchaseFlow(this.activity, sku, "inapp", 10001, this, "");
		}
	}


	@Override
	public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (this.billingHelper == null) {
			return false;
		}
		// Returns whether the helper handled the result; after dispose it returns false, so the
		// caller handles the result itself.
		return this.billingHelper.handleActivityResult(requestCode, resultCode, data);
	}


	@Override
	public final int getTitleResId() {
		return R.string.donate_pay_with_google;
	}
	
	
	@Override
	public final void setListener(PaymentListener listener) {
		// Only one listener is kept; a later call replaces it, and null stops all notifications.
		this.listener = listener;
	}
}
