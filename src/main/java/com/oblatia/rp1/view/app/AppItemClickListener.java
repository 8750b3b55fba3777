package com.oblatia.rp1.view.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.util.AppLog;

/*
 * The item click listener of app-list entries. Responsible to handle the selection/de-selection of
 * app-list entries by the user.
 */
final class AppItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Toggles the blocked state of one app. The AppItem, selectedApps and the fragment change at
     * once; the profile write runs on the executor.
     */
    private AppListActivity activity;

    AppItemClickListener(AppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int clickPositionId, long id) {
        AppLog.debug(AppListActivity.TAG, "app selection: listView onItemClick");

        // get the clicked app item
        AppItem clickItem = (AppItem) activity.appItems.get(clickPositionId);

        if (clickItem.getSelected()) {
            // item has been selected before, so user de-select item with the click

            clickItem.setSelected(false);
            activity.executor.execute(new DeselectAppRunnable(activity, clickItem.info));

            // is: performm selected apps actions: remove app pos from selected apps list
            activity.selectedApps.remove(clickItem.info);
            activity.appFragment.removeItem(clickItem.info);
            view.setBackgroundResource(R.color.grey);
            AppListActivity.setCheckIcon((LinearLayout) view, R.drawable.ic_checked_blank);

        } else {
            // item is currently de-selected, so user select item with the click

            // mark app item as selected and store the change into blockedApps. so the app is blocked.
            clickItem.setSelected(true);
            activity.executor.execute(new SelectAppRunnable(activity, clickItem.info));

            // is: performm selected apps actions: add position id to selected apps list
            activity.selectedApps.add(clickItem.info);
            activity.appFragment.addItem(clickItem.info);
            view.setBackgroundResource(R.color.white);
            AppListActivity.setCheckIcon((LinearLayout) view, R.drawable.ic_blocked_blank);
        }

        // The label shows the selected count, which just changed by one.
        activity.refreshSelectedLabel();
        AppListAdapter adapter = ((AppListAdapter) activity.listView.getAdapter());

        // Redraws every visible row from its AppItem state, not only the clicked view.
        adapter.notifyDataSetChanged();
    }
}
