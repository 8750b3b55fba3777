/*
 * Finds the foreground package from usage statistics, which needs the usage-access app-op.
 * getForegroundApp and isOwnAppForeground use the same approach: query per-package stats for a
 * recent window, fall back to aggregated stats when that gives nothing, and take the entry with
 * the latest last-used time. needsPermission checks the app-op, and showPermissionDialog uses it
 * to decide whether to ask, passing the positive answer to UsageAccessDialogListener, which reads
 * the context field.
 */
package com.oblatia.rp1.core.blocker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.util.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint({"NewApi","InlinedApi"})
final class UsageStatsDetector extends AppDetector {

    private final UsageStatsManager usageStatsManager;
    final Context context;

    public UsageStatsDetector(Context context) {
        AppLog.info("AppDetector", "Using UsageStatsDetector");
        this.context = context;
        this.usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
    }

    @Override
    public final String getForegroundApp() {
        String result = null;

        final long currentTime = System.currentTimeMillis();

        // The window is the last 2500 ms; at currentTime 10000 it covers 7500 to 10000, so only
        // apps used within that span appear.
        List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, currentTime - 2500, currentTime);
        // When the bucketed query gives null or an empty list, the aggregated map over the same
        // range is used instead.
        if (usageStatsList == null || usageStatsList.isEmpty()) {
            Map<String, UsageStats> selectedAppsMap = usageStatsManager.queryAndAggregateUsageStats(currentTime - 2500, currentTime);
            if (selectedAppsMap != null) {
                usageStatsList = new ArrayList<UsageStats>(selectedAppsMap.values());
            }
        }
        // The scan keeps the entry with the greatest last-used time; on a tie the earlier entry
        // wins. With no stats at all, null is returned.
        if (usageStatsList != null && !usageStatsList.isEmpty()) {
            UsageStats lastApp = usageStatsList.get(0);
            for (UsageStats app : usageStatsList) {
                if (lastApp.getLastTimeUsed() < app.getLastTimeUsed())
                    lastApp = app;
            }
            result = lastApp.getPackageName();
        }
        return result;
    }

    // Returns true when usage access is missing. Only MODE_ALLOWED counts as granted; a null
    // AppOpsManager or any exception counts as not granted.
    @Override
    public final boolean needsPermission() {
        boolean granted = false;
        try {
            PackageManager manager = context.getPackageManager();
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager == null) {
                AppLog.warn("AppDetector", "Could not access AppOpsManager");
                Analytics.getInstance().logEvent("usage-stats", "AppOpsManager unavailable");
                granted = false;
            } else {
                // The op is checked for this app's own uid and package, taken from its
                // ApplicationInfo.
                ApplicationInfo applicationInfo = manager.getApplicationInfo(context.getPackageName(), 0);
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
                granted = (mode == AppOpsManager.MODE_ALLOWED);
            }
        } catch (Exception e) {
            AppLog.warnWithError("AppDetector", "hasUsageStatsAccess", e);
            Analytics.getInstance().subscribe("usage-stats", "hasUsageStats", e);
            granted = false;
        }
        return !granted;
    }

    @Override
    public final boolean showPermissionDialog() {
        // The dialog is only shown while access is missing. It cannot be cancelled by touching
        // outside, Cancel just closes it, and the return value tells whether it was shown.
        boolean shown = this.needsPermission();
        if (shown) {
            AppLog.debug("AppDetector", "Requesting Usage Stats Permission");
            Analytics.getInstance().subscribe("usage-stats", "dialog-shown", "");
            new AlertDialog.Builder(context).setTitle(R.string.usage_dialog_title)
                    .setCancelable(false)
                    .setMessage(R.string.usage_dialog_text)
                    .setNegativeButton(R.string.general_cancel, null)
                    .setPositiveButton(R.string.usage_dialog_yes, new UsageAccessDialogListener(this)).show();
        } else {
            Analytics.getInstance().subscribe("usage-stats", "dialog-no", "");
        }
        return shown;
    }

    @Override
    public final boolean isOwnAppForeground() {
        final long currentTime = System.currentTimeMillis();

        boolean result = false;
        // Uses the same scan as getForegroundApp, but over 1000 * 2500 = 2,500,000 ms (about 42
        // minutes). So it reports whether this app was the most recently used one in that span,
        // not just in the last moments.
        List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, currentTime - 1000 * 2500, currentTime);
        if (usageStatsList == null || usageStatsList.isEmpty()) {
            Map<String, UsageStats> selectedAppsMap = usageStatsManager.queryAndAggregateUsageStats(currentTime - 1000 * 2500, currentTime);
            if (selectedAppsMap != null) {
                usageStatsList = new ArrayList<UsageStats>(selectedAppsMap.values());
            }
        }
        if (usageStatsList != null && !usageStatsList.isEmpty()) {
            UsageStats lastApp = usageStatsList.get(0);
            for (UsageStats app : usageStatsList) {
                if (lastApp.getLastTimeUsed() < app.getLastTimeUsed())
                    lastApp = app;
            }
            // True when the most recently used package is this app's own.
            result = lastApp.getPackageName().equals(context.getPackageName());
        }
        return result;
    }
}
