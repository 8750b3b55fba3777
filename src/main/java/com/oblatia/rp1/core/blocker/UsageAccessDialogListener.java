/*
 * Handles the positive button of the usage-access dialog that UsageStatsDetector shows. It opens
 * the system usage-access settings through the detector's context, and if that throws it shows a
 * toast and logs the error. The dialog-yes analytics event is sent in both cases, after the
 * attempt.
 */
package com.oblatia.rp1.core.blocker;

import android.content.DialogInterface;
import android.content.Intent;

import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.AppPreferences;

final class UsageAccessDialogListener implements DialogInterface.OnClickListener {

    private UsageStatsDetector owner;

    UsageAccessDialogListener(UsageStatsDetector detector) {
        this.owner = detector;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);

            owner.context.startActivity(intent);
        } catch (Exception e) {
            AppPreferences.showToast(owner.context, "Looks like your phone does not allow Calmly to get information on running apps");
            AppLog.errorWithError("AppDetector", "requestUsageAccessPermission", e);
            Analytics.getInstance().subscribe("usage-stats", "setting-not-available", "");
        }
        Analytics.getInstance().subscribe("usage-stats", "dialog-yes", "");
    }
}
