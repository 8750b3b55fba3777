/*
 * Dialog button listener that clears the selection highlight on the tapped row, leaving the active
 * profile untouched.
 */
package com.oblatia.rp1.view.wizard.frag;

import android.content.DialogInterface;
import android.view.View;

final class ResetCancelListener implements DialogInterface.OnClickListener {

	private View row;

	ResetCancelListener(View row) {
		this.row = row;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		row.setSelected(false);
	}

}
