/*
 * Dialog button handler that closes the dialog and does nothing else.
 */
package com.oblatia.rp1.view.main.habitlab;

import android.content.DialogInterface;

final class DismissClickListener2 implements DialogInterface.OnClickListener {

	DismissClickListener2(HabitLabMainFragment fragment) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
