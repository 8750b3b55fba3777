/*
 * Loads recurring schedules off the main thread, then on the main thread hands the list to the
 * activity and closes the progress dialog.
 */
package com.oblatia.rp1.view.main;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.oblatia.rp1.core.schedule.RecurringSchedule;

import java.util.ArrayList;
import java.util.List;

final class LoadSchedulesTask extends AsyncTask {
	private ProgressDialog progressDialog;

	private SchedulingActivity activity;

	LoadSchedulesTask(SchedulingActivity activity, ProgressDialog dialog) {
		this.activity = activity;
		this.progressDialog = dialog;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Copies the loaded schedules into a new ArrayList, so the activity receives its own list.
		return new ArrayList(RecurringSchedule.load());
	}

	@Override
	protected void onPostExecute(Object result) {
		List schedules = (List) result;
		activity.setSchedules(schedules);
		// The dialog may be null or already closed, so it is dismissed only while it is showing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
