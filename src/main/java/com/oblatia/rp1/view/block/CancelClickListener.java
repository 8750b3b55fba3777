/*
 * Negative button of the stop confirmation; it does nothing and leaves the profile running while
 * AlertDialog closes itself.
 */
package com.oblatia.rp1.view.block;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

	CancelClickListener(BlockActivity activity) {
		
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Do nothing
	}
}
