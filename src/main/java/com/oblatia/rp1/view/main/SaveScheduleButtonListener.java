/*
 * Click listener for the save button of a schedule dialog; it asks the activity to save using the
 * dialog's fields.
 */
package com.oblatia.rp1.view.main;

import android.app.AlertDialog;
import android.view.View;

import com.oblatia.rp1.core.schedule.RecurringSchedule;
import com.oblatia.rp1.core.util.AppLog;

final class SaveScheduleButtonListener implements View.OnClickListener {
	private SchedulingActivity activity;
	private RecurringSchedule schedule;
	private AlertDialog dialog;

	SaveScheduleButtonListener(SchedulingActivity activity, AlertDialog dialog, RecurringSchedule schedule) {
		this.activity = activity;
		this.dialog = dialog;
		this.schedule = schedule;
	}

	@Override
	public void onClick(View v) {
		AppLog.debug("SchedulingActivity", "onClick save");

		// The dialog closes only when saving reports success, so rejected input keeps it open for
		// correction.
		if (activity.saveScheduleFromDialog(dialog, schedule, false)) dialog.dismiss();
	}
}
