package com.oblatia.rp1.view.event.item;

import android.view.View;

import com.oblatia.rp1.R;

/**
 * A simple click listener for {@link BlockedSmsItem}s.
 */
final class BlockedSmsClickListener implements View.OnClickListener {
	private BlockedSmsItem item;
	
	/**
	 * Create a new BlockedSmsClickListener.
	 * @param item the blocked sms item.
	 */
	BlockedSmsClickListener(BlockedSmsItem item) {
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		// Passes the decrypted body, unlike call listeners, so the dialog can show the message
		// text.
		this.item.showDetailDialog(this.item.phoneNumber, this.item.timestamp, this.item.context.getString(R.string.event_type_blocked_sms), this.item.messageBody);
	}
}
