package com.oblatia.rp1.view.app;

import com.oblatia.rp1.core.apps.AppInfo;

import java.util.Iterator;
import java.util.List;

/*
 * The select all apps runnable.
 */
final class SelectAllRunnable implements Runnable {

    /* the parent activity */
    private AppListActivity activity;

    /* list of selected apps */
    private List items;

    /*
     * Creates a new instance of SelectAllRunnable.
     */
    SelectAllRunnable(AppListActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Runs on the activity's IO executor. It reads appManager and userProfile when run, and uses
     * the list built by the select-all handler as it is.
     */
    @Override
    public final void run() {
        for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
            AppInfo app = (AppInfo) iterator.next();
            activity.appManager.addBlockedApp(activity.userProfile, app);
        }
    }

}
