/*
 * Dismisses the given dialog when clicked; the BlockedAppItem argument is accepted but not kept.
 */
package com.oblatia.rp1.view.event.item;

import android.app.Dialog;
import android.view.View;

/**
 * close dialog click listener
 */
final class CloseDialogClickListener implements View.OnClickListener {

	private Dialog dialog;

	CloseDialogClickListener(BlockedAppItem item, Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
