/*
 * Confirms a pending save from a second dialog. On click it saves the schedule with the stored
 * start, end and last times and the schedule list, then closes both dialogs.
 */
package com.oblatia.rp1.view.main;

import android.app.Dialog;
import android.content.DialogInterface;

import com.oblatia.rp1.core.schedule.RecurringSchedule;

import java.util.List;

final class SaveScheduleClickListener implements DialogInterface.OnClickListener {
	private SchedulingActivity activity;
	private RecurringSchedule schedule;
	private long lastTime;
	private Dialog dialog;
	private List schedules;
	private long startTime;
	private long endTime;

	SaveScheduleClickListener(SchedulingActivity activity, RecurringSchedule schedule, long startTime, long endTime,
			long lastTime, List schedules, Dialog dialog) {
		this.activity = activity;
		this.schedule = schedule;
		this.startTime = startTime;
		this.endTime = endTime;
		this.lastTime = lastTime;
		this.schedules = schedules;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface newDialog, int which) {
		// All values were captured at construction, so the save uses what was current when the
		// confirmation was built, not later edits.
		activity.saveSchedule(schedule, startTime, endTime, lastTime, schedules);
		newDialog.dismiss();
		// newDialog is the confirmation that was just clicked; dialog is the editing dialog behind
		// it, closed afterward.
		dialog.dismiss();
	}
}
