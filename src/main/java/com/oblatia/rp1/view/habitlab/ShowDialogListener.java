/*
 * Click handler that shows a prepared AlertDialog; only the dialog is kept, not the fragment.
 */
package com.oblatia.rp1.view.habitlab;

import android.app.AlertDialog;
import android.view.View;

final class ShowDialogListener implements View.OnClickListener {

		private AlertDialog dialog;
		
		ShowDialogListener(ScoreChartFragment fragment, AlertDialog dialog) {
			this.dialog = dialog;
		}
		
		@Override
		public void onClick(View v) {
			dialog.show();
		}

	}
