/*
 * Handles declining the activation dialog: logs a dismissed event to analytics, closes the dialog
 * and finishes the scheduling activity.
 */
package com.oblatia.rp1.view.main;

import android.content.DialogInterface;

import com.oblatia.rp1.analytics.Analytics;

final class DismissActivationListener implements DialogInterface.OnClickListener {
	private SchedulingActivity activity;

	DismissActivationListener(SchedulingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Analytics.getInstance().subscribe("recurring-schedules", "activation", "dismissed");
		dialog.dismiss();
		activity.finish();
	}
}
