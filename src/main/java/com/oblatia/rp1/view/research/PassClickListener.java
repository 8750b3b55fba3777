/*
 * Handles the pass button: it logs the pass, force-starts the blocker service, sets the
 * AppBlockingWorks flag, makes the stored method the global detection method and opens
 * ResearchMain with request code 1.
 */
package com.oblatia.rp1.view.research;

import android.content.Intent;
import android.view.View;

import com.oblatia.rp1.core.blocker.BlockerService;
import com.oblatia.rp1.core.blocker.DetectorType;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.BooleanSetting;
import com.oblatia.rp1.core.util.GlobalSettings;

final class PassClickListener implements View.OnClickListener {
	private CheckAppBlockingActivity activity;
	PassClickListener(CheckAppBlockingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		CheckAppBlockingActivity.logEvent("check passed!");

		BlockerService.forceStart(activity);

		AppPreferences prefs = new AppPreferences();
		String appBlockingMethod = prefs.getAppBlockingMethod();
		prefs.setFlag(BooleanSetting.AppBlockingWorks, true);
		prefs.setAppBlockingMethod(appBlockingMethod);
		// DetectorType.valueOf needs the stored name to match a constant exactly, and a null or
		// unknown name throws. A method stored by tryMethod is therefore expected before this
		// click.
		GlobalSettings.getInstance().setAppDetectionMethod(DetectorType.valueOf(appBlockingMethod));

		Intent intent = new Intent(activity, ResearchMain.class);
		activity.startActivityForResult(intent, 1);
	}
}
