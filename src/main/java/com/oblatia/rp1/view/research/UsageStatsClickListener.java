/*
 * Handles the usage-stats test button by trying UsageStats detection, which ends on the passed or
 * the failure panel.
 */
package com.oblatia.rp1.view.research;

import android.view.View;

import com.oblatia.rp1.core.blocker.DetectorType;

final class UsageStatsClickListener implements View.OnClickListener {
	private CheckAppBlockingActivity activity;
	UsageStatsClickListener(CheckAppBlockingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.tryMethod(DetectorType.UsageStats);
	}
}
