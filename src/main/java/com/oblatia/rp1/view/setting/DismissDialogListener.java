package com.oblatia.rp1.view.setting;

import android.content.DialogInterface;

/**
 * Dismisses the dialog when its button was pressed.
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(final DialogInterface dlg, final int which) {
		// Used for buttons that only close the dialog. The button index is ignored.
		dlg.dismiss();
	}
}
