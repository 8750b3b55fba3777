/*
 * Opens the shared call/SMS detail dialog for a sent SMS. It passes the item's decrypted address,
 * its timestamp, a sent-SMS label and the decrypted body.
 */
package com.oblatia.rp1.view.event.item;

import android.view.View;

import com.oblatia.rp1.R;

/**
 * open detail sms info dialog
 */
final class ContactSmsClickListener implements View.OnClickListener {

	private ContactSmsItem item;

	ContactSmsClickListener(ContactSmsItem item) {
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		this.item.showDetailDialog(
				this.item.address,
				this.item.time,
				this.item.context
						.getString(R.string.event_type_sent_sms),
				this.item.body);
	}
}
