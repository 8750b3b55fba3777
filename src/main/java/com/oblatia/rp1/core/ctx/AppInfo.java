/*
 * Snapshot of the app's version and startup conditions, built once from package info and the
 * launch flags stored on the previous start. Every debug, server and reporting switch comes from
 * one check: whether the version name contains "dev". A few public fields stay writable so other
 * code can record counts and runtime toggles later.
 */
package com.oblatia.rp1.core.ctx;

import android.content.pm.PackageInfo;

public final class AppInfo {
    public final boolean crashed;
    public final boolean freshInstall;

    public boolean active = true;
    public final String versionName;
    public final int versionCode;
    public final boolean standardVersion;
    public final boolean versionChanged;
    public final boolean devBuild;
    public final boolean isBeta;
    public final boolean useProductionServer;
    public final boolean fastReporting;
    public final boolean crashRecovery;
    public final boolean debugEnabled;
    public final boolean debugMode;
    public final boolean isDebug;
    public final String editions;
    public boolean skipStartupChecks = false;
    /**
     * A value of -1 means not counted yet; AppInitTask replaces both counts during background
     * startup.
     */
    public int contactCount = -1;
    public int appCount = -1;

    AppInfo(PackageInfo packageInfo, boolean lastRunCrashed, boolean isFreshInstall, int lastStartedVersionCode) {
        this.crashed = lastRunCrashed;
        this.freshInstall = isFreshInstall;

        if (packageInfo != null) {
            this.versionName = packageInfo.versionName;
            this.versionCode = packageInfo.versionCode;
        } else {
            // Fallback used when package info is missing. This name contains no digits, so
            // standardVersion ends up false.
            this.versionName = "version.unknown";
            this.versionCode = 0;
        }

        // Accepts dotted numeric versions with an optional prefix that ends in a dot. "3.2.1" and
        // "x.3.2" match, but "3.2-beta" does not, because the name must end in digits.
        this.standardVersion = this.versionName.matches("^(.+\\.)?\\d+\\.\\d+(\\.\\d+)*$");
        // Compares against the code recorded at the last start: with 41 stored and 42 installed,
        // the result is true.
        this.versionChanged = lastStartedVersionCode != this.versionCode;
        // These are plain substring checks, so "1.0-beta-dev" sets both isBeta and devBuild.
        this.isBeta = versionName.contains("beta");
        this.devBuild = versionName.contains("dev");
        // Dev builds report quickly to the test server and log in debug mode; others use the
        // production server.
        this.useProductionServer = !devBuild;
        this.fastReporting = devBuild;
        this.debugEnabled = devBuild;
        this.debugMode = devBuild;
        this.isDebug = devBuild;
        // A start after a crash runs in crash recovery.
        this.crashRecovery = lastRunCrashed;
        this.editions = versionName;

    }
}
