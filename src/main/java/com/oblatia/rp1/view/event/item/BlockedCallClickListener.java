package com.oblatia.rp1.view.event.item;

import android.view.View;

import com.oblatia.rp1.R;

/**
 * The on click listener for {@link BlockedCallItem}s.
 */
final class BlockedCallClickListener implements View.OnClickListener {
	private BlockedCallItem item;

	/**
	 * Create a new BlockedCallClickListener.
	 * @param item the blocked call item.
	 */
	BlockedCallClickListener(BlockedCallItem item) {
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		// The body is null because a call carries no text, unlike the SMS listeners.
		this.item.showDetailDialog(this.item.phoneNumber, this.item.timestamp, item.context.getString(R.string.event_type_blocked_call), null);
	}
}
