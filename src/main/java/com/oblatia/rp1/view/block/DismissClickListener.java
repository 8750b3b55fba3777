/*
 * Closes the dialog it was built with whenever its view is clicked; it is the force-stop dialog's
 * cancel button and does not keep the activity.
 */
package com.oblatia.rp1.view.block;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {

	private Dialog dialog;
	
	DismissClickListener(BlockActivity activity, Dialog d) {
		this.dialog = d;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}

}
