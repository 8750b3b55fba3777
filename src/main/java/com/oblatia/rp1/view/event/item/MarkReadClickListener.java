/*
 * Used by the call/SMS detail dialog to flip the item's read state, which also updates the row
 * icon and dimming, and then to dismiss the dialog.
 */
package com.oblatia.rp1.view.event.item;

import android.app.Dialog;
import android.view.View;

/**
 * mark event as read, close dialog
 */
final class MarkReadClickListener implements View.OnClickListener {

	private Dialog dialog;
	private BaseEventItem item;

	MarkReadClickListener(BaseEventItem item, Dialog dialog) {
		this.item = item;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		item.toggleRead();
		dialog.dismiss();
	}
}
