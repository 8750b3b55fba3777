/*
 * Handles the reset button: it clears the works flag and the stored method, shows the progress
 * panel with a toast and restarts the check, which then begins again with Tasks.
 */
package com.oblatia.rp1.view.research;

import android.view.View;
import android.widget.Toast;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.BooleanSetting;

final class ResetClickListener implements View.OnClickListener {
	private CheckAppBlockingActivity activity;
	ResetClickListener(CheckAppBlockingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		CheckAppBlockingActivity.logEvent("reset check");
		AppPreferences prefs = new AppPreferences();

		prefs.setFlag(BooleanSetting.AppBlockingWorks, false);
		prefs.setAppBlockingMethod(null);

		activity.showOnly(activity.progressView);
		Toast.makeText(activity, activity.getResources().getText(R.string.check_reset), Toast.LENGTH_SHORT).show();

		// This must run after the clearing, or runCheck would continue from the last method tried.
		activity.runCheck();
	}
}
