package com.oblatia.rp1.view.event.item;

import android.view.View;

/**
 * toggle the read state of a private sms event
 */
final class PrivateSmsClickListener implements View.OnClickListener {

	/**
	 * Runs without a dialog; toggleRead updates the row's icon and opacity in place.
	 */
	private BaseEventItem item;

	PrivateSmsClickListener(BaseEventItem item) {
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		this.item.toggleRead();
	}
}
