/*
 * Handles the positive button of the recurring-schedules activation dialog: stores the activated
 * flag, reports the choice to analytics, closes the dialog, then has the activity load its
 * schedules.
 */
package com.oblatia.rp1.view.main;

import android.content.DialogInterface;

import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.BooleanSetting;

final class ActivateClickListener implements DialogInterface.OnClickListener {
	private SchedulingActivity activity;

	ActivateClickListener(SchedulingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new AppPreferences().setFlag(BooleanSetting.RSActivated, true);
		Analytics.getInstance().subscribe("recurring-schedules", "activation", "activated");
		dialog.dismiss();
		// Loading runs only after the flag is stored and the dialog is closed.
		activity.loadSchedules();
	}
}
