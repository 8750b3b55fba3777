/*
 * Loads the app list in the background while a progress dialog shows. It writes three collections
 * onto the activity: allApps without caller, system and alarm-clock apps, selectedApps for the
 * entries whose package is in the profile's blocked set, and recentApps for the entries whose
 * package is in the relevant set. Back on the UI thread, it rebuilds the list for the current
 * filter, updates the spinner's count label, and dismisses the dialog.
 */
package com.oblatia.rp1.view.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.oblatia.rp1.core.apps.AppInfo;
import com.oblatia.rp1.core.apps.InstalledAppList;
import com.oblatia.rp1.core.blocker.AppGroup;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/*
* Loads the available apps asynchronously.
*/
final class AppLoadTask extends AsyncTask {
    private AppListActivity activity;

    // reference to progress dialog
    private ProgressDialog progressDialog = null;

    private Context context;

    public AppLoadTask(AppListActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    protected final void onPreExecute() {
        AppLog.debug(AppListActivity.TAG, "onPreExecute");

        // The dialog is created and shown on the UI thread before doInBackground starts.
        this.progressDialog = CommonUtils.createProgressDialog(this.context);
        this.progressDialog.show();
    }

    /* execute asynchronously the app loading process */
    @Override
    protected final Object doInBackground(Object[] objects) {
        AppLog.debug(AppListActivity.TAG, "doInBackground");

        /* get all apps */
        InstalledAppList source = new InstalledAppList();
        AppInfo app;

        activity.allApps = source.getApps();

        /* exclude filtered groups */
        AppGroup appGroups[] = new AppGroup[]{
                AppGroup.getCallerApps(this.context),
                AppGroup.getSystemApps(this.context),
                AppGroup.getAlarmClockApps(this.context)
        };
        // Each group's excludeGrouped result is passed to the next group, so the three exclusions
        // build on each other.
        for (AppGroup group : appGroups) {
            activity.allApps = group.excludeGrouped(activity.allApps);
        }

        /* get only selected apps */
        Collection blockedApps = activity.userProfile.getBlockedNumbers();
        List selectedList = new ArrayList();
        // The loop goes over the filtered allApps, so a blocked app removed by a group is never
        // marked as selected.
        for (Iterator iterator = activity.allApps.iterator(); iterator.hasNext(); ) {
            app = (AppInfo) iterator.next();
            if (blockedApps.contains(app.packageName)) {
                selectedList.add(app);
            }
        }

        // This replaces the activity's earlier selectedApps collection instead of adding to it.
        activity.selectedApps = selectedList;

        /* prepare recently-used apps */
        Collection blacklistedPackages = source.getRelevantPackages();
        List recents = new ArrayList();

        // Recent apps keep the order of allApps; the relevant-package set only decides which ones
        // are kept.
        for (Iterator iterator = activity.allApps.iterator(); iterator.hasNext(); ) {
            app = (AppInfo) iterator.next();
            if (blacklistedPackages.contains(app.packageName)) {
                recents.add(app);
            }
        }

        activity.recentApps = recents;

        return null;
    }

    /* update app list */
    @Override
    protected final void onPostExecute(Object o) {
        AppLog.debug(AppListActivity.TAG, "onPostExecute");

        // The list is built only after all three collections are set, so getActiveList returns
        // loaded data for any filter.
        activity.updateAppList(activity.getActiveList(activity.filterType));
        activity.refreshSelectedLabel();

        /* Clean up ProgressDialog */
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            // The dialog is dismissed even when the activity is finishing, so its window is released.
            try {
                // If the activity's window is already gone, dismiss throws
                // IllegalArgumentException, which is caught here.
                this.progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // window already detached from the destroyed activity
            }
            this.progressDialog = null;
        }
    }
}
