/*
 * Dismisses the given dialog on click; the item argument is not stored.
 */
package com.oblatia.rp1.view.event.item;

import android.app.Dialog;
import android.view.View;

/**
 * Close dialog
 */
final class DismissDialogClickListener implements View.OnClickListener {

	private Dialog dialog;

	DismissDialogClickListener(BaseEventItem item, Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
