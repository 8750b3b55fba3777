package com.oblatia.rp1.view.habitlab;

import android.content.DialogInterface;

/**
 * Dialog button handler that only dismisses the dialog; the fragment argument is not kept.
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {
	
	DismissDialogListener(ScoreChartFragment fragment) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
