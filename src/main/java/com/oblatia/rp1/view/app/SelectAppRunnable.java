package com.oblatia.rp1.view.app;

import com.oblatia.rp1.core.apps.AppInfo;

/*
 * The select app runnable.
 */
final class SelectAppRunnable implements Runnable {

    /* the parent activity */
    private AppListActivity activity;

    /* app to be selected */
    private AppInfo item;

    /*
     * Creates a new instance of SelectAppRunnable.
     */
    SelectAppRunnable(AppListActivity activity, AppInfo item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Runs on the activity's IO executor, so storing one newly blocked app does not hold up the
     * click handler.
     */
    @Override
    public final void run() {
        activity.appManager.addBlockedApp(activity.userProfile, item);
    }

}
