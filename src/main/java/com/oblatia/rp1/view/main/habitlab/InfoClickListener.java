/*
 * Dialog button handler that closes the current dialog and then opens the fragment's info dialog
 * in its place.
 */
package com.oblatia.rp1.view.main.habitlab;

import android.content.DialogInterface;

final class InfoClickListener implements DialogInterface.OnClickListener {
	
	private HabitLabMainFragment fragment;
	
	InfoClickListener(HabitLabMainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		fragment.showInfoDialog();
	}

}
