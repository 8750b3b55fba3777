/*
 * Gives the package name of the app in the foreground through one of three detectors, which create
 * builds from a DetectorType. The base defaults need no permission, show no dialog and report
 * false for the own app, so each subclass overrides only what applies.
 */
package com.oblatia.rp1.core.blocker;

import android.content.Context;

/**
 * Used to detect what is the current application running on the screen
 */
public abstract class AppDetector {
    public abstract String getForegroundApp();

    public boolean needsPermission() {
        return false;
    }

    public boolean showPermissionDialog() {
        return false;
    }

    public boolean isOwnAppForeground() {return false;}

    public static AppDetector create(Context context, DetectorType type) {
        switch (type) {
            case Processes:
                return new ProcessDetector(context);
            case UsageStats:
                return new UsageStatsDetector(context);
            case Tasks:
            // Tasks and any other unmatched type both get the task-based detector.
            default:
                return new TasksDetector(context);
        }
    }
}
