package com.oblatia.rp1.view.event.item;

import android.view.View;

import com.oblatia.rp1.R;

/**
 * A click listener for {@link IncomingCallItem}s.
 */
final class IncomingCallClickListener implements View.OnClickListener {

	private IncomingCallItem item;

	/**
	 * Create a new IncomingCallClickListener.
	 * @param item the incoming call item.
	 */
	IncomingCallClickListener(IncomingCallItem item) {
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		// The body is null because a call has no text, unlike the SMS listeners.
		this.item.showDetailDialog(this.item.phoneNumber, this.item.timestamp, item.context.getString(R.string.event_type_in_call), null);
	}

}
