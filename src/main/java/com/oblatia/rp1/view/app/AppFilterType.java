/*
 * Lists the three app-list filters, each with a code that matches its position in the filter
 * spinner.
 */
package com.oblatia.rp1.view.app;

enum AppFilterType {
    RecentlyUsedApps(0),
    AllApps(1),
    SelectedApps(2);

    public static AppFilterType defaultType = RecentlyUsedApps;

    public final int code;

    AppFilterType(int code) {
        this.code = code;
    }

    public static AppFilterType fromIndex(int index) {
        // Any index outside 0 to 2, such as -1 or 3, falls back to defaultType.
        if (index >= 0 && index < values().length) {
            return AppFilterType.values()[index];
        }

        return defaultType;
    }


}
