/*
 * Dialog button handler with an empty onClick; the alert dialog's own button handling closes the
 * dialog.
 */
package com.oblatia.rp1.view.main.habitlab;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

	NoOpClickListener(HabitLabMainFragment fragment) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
