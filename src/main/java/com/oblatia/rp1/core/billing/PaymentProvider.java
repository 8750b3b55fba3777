/*
 * Base type for donation back ends, with a factory that picks one per device. create returns the
 * Google Play provider when either listed store package is installed, and the PayPal one
 * otherwise. Callers forward activity results, set a listener before startDonation, and call
 * dispose when done; setListener does nothing unless a subclass overrides it.
 */
package com.oblatia.rp1.core.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * The generic definition of a payment provider
 */
public abstract class PaymentProvider {
	private final static String[] MARKET_PACKAGES = new String[] { "com.google.market", "com.android.vending" };


	/**
	 * getApplicationInfo throws NameNotFoundException for a package that is not installed; the
	 * first package found ends the search with true.
	 */
	private static boolean hasMarketApp(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		for (String packageString : MARKET_PACKAGES) {
			try {
				packageManager.getApplicationInfo(packageString, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				// continue trying
			}
		}
		return false; // none of the market packages is installed
	}


	public static PaymentProvider create(Activity activity) {
		if (PaymentProvider.hasMarketApp(activity)) {
			// Building this provider already starts billing setup.
			return new GooglePlayDonation(activity);
		}
		return new PayPalDonation(activity);
	}


	public abstract void dispose();


	public abstract void startDonation(int amount, String currencyCode);


	public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

	
	public abstract int getTitleResId();

	
	public void setListener(PaymentListener listener) {
		
	}
}
