/*
 * Opens the dialer with an event's number when the item is tapped, started from the item's
 * context.
 */
package com.oblatia.rp1.view.event.item;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * open dialer to call back the number of an event
 */
final class CallIntentClickListener implements View.OnClickListener {

	private BaseEventItem item;
	private String number;

	CallIntentClickListener(BaseEventItem item, String number) {
		this.item = item;
		this.number = number;
	}

	@Override
	public final void onClick(View v) {
		// ACTION_DIAL only fills in the number; the user still places the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts(
				"tel", number, null));
		item.context.startActivity(intent);
	}
}
