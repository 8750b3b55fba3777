/*
 * Takes donations through PayPal by opening a prefilled donation web page with a view intent. No
 * result ever comes back: onActivityResult handles nothing, and dispose and setListener do
 * nothing, so a listener never hears of a start, failure or success.
 */
package com.oblatia.rp1.core.billing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.util.AppLog;

/**
 * Implementation to receive donations via PayPal
 * using the web client.
 */
public final class PayPalDonation extends PaymentProvider {
	/**
	 * startDonation starts the browser activity from this context.
	 */
	private Context context;


	public PayPalDonation(Context context) {
		AppLog.debug("PayPayPayment", "using PayPal for payments");
		this.context = context;
	}


	@Override
	public final void dispose() {
	}
	
	
	@Override
	public final int getTitleResId() {
		return R.string.donate_pay_with_paypal;
	}


	@Override
	public final void startDonation(int amount, String currencyCode) {
		// A zero or negative amount opens nothing and logs nothing.
		if (amount > 0) {
			AppLog.debug("PayPayPayment", "Donating: " + amount + currencyCode + " to PayPal");
			final StringBuilder sb = new StringBuilder(290);
			sb.append("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=donate%40pauseworks%2eexample&lc=DE&item_name=(%20PAUSEWORKS%20)%20-%20Contribution%20to%20Development&amount=");
			// The whole amount gets an encoded ".00" suffix; 5 with "EUR" becomes
			// amount=5%2e00&currency_code=EUR.
			sb.append(amount);
			sb.append("%2e00&currency_code=");
			sb.append(currencyCode);
			sb.append("&no_note=0&bn=PP%2dDonationsBF%3abtn_donateCC_LG%2egif%3aNonHostedGuest");
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
			this.context.startActivity(intent);
		}
	}


	@Override
	public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}


	@Override
	public final void setListener(PaymentListener listener) {
	}
}
