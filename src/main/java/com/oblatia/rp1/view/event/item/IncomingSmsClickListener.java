package com.oblatia.rp1.view.event.item;

import android.view.View;

import com.oblatia.rp1.R;

/**
 * The click listener which handles common details about incoming sms.
 */
final class IncomingSmsClickListener implements View.OnClickListener {
	private IncomingSmsItem item;
	
	/**
	 * Create a new IncomingSmsClickListener.
	 * @param item the incoming sms item.
	 */
	IncomingSmsClickListener(IncomingSmsItem item) {
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		// Passes the decrypted body, unlike call listeners, so the detail dialog can show the
		// message text.
		this.item.showDetailDialog(this.item.phoneNumber, this.item.timestamp, this.item.context.getString(R.string.event_type_in_sms), this.item.messageBody);
	}
}
