/*
 * Opens a block-info dialog for the profile selected in the spinner.
 */
package com.oblatia.rp1.view.main;

import android.view.View;
import android.widget.Spinner;

import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.view.block.BlockInfoDialog;

final class BlockSpinnerClickListener implements View.OnClickListener {
	private Spinner spinner;

	BlockSpinnerClickListener(SchedulingActivity activity, Spinner profileSpinner) {
		this.spinner = profileSpinner;
	}

	@Override
	public void onClick(View v) {
		// The spinner is read on each click, so later selection changes are picked up; its items
		// must be Profile objects or the cast fails.
		new BlockInfoDialog(v.getContext()).createDialog((Profile) spinner.getSelectedItem()).show();
	}
}
