package com.oblatia.rp1.view.app;

import com.oblatia.rp1.core.apps.AppInfo;

/*
 * The deselect app runnable.
 */
final class DeselectAppRunnable implements Runnable {

    /* the parent activity */
    private AppListActivity activity;

    /* app to be deselected */
    private AppInfo item;

    /*
     * Creates a new instance of DeselectAppRunnable.
     */
    DeselectAppRunnable(AppListActivity activity, AppInfo item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Runs on the activity's IO executor, so removing one blocked app does not hold up the click
     * handler.
     */
    @Override
    public final void run() {
        activity.appManager.removeBlockedApp(activity.userProfile, item);
    }

}
