/*
 * Dialog listener that does nothing; an AlertDialog button still closes its dialog on its own.
 */
package com.oblatia.rp1.view.main;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}
}
