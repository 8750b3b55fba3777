/*
 * Starts an ACTION_VIEW intent for an sms: URI built with Uri.fromParts from the number, using the
 * item's context. This lets the system's SMS handler open addressed to that number.
 */
package com.oblatia.rp1.view.event.item;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * open sms application to reply to event
 */
final class SmsIntentClickListener implements View.OnClickListener {

	private BaseEventItem item;
	private String number;

	SmsIntentClickListener(BaseEventItem item, String number) {
		this.item = item;
		this.number = number;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts(
				"sms", number, null));
		item.context.startActivity(intent);
	}
}
