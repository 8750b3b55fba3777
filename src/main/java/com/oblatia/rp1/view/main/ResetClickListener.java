/*
 * Click listener that opens the activity's schedule dialog with a null schedule on each click.
 */
package com.oblatia.rp1.view.main;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
	private SchedulingActivity activity;

	ResetClickListener(SchedulingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		activity.showScheduleDialog(null);
	}
}
