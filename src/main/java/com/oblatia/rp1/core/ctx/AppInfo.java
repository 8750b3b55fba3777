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
    public int scheduleCount = -1;
    public int activeProfileCount = -1;

    AppInfo(PackageInfo packageInfo, boolean lastRunCrashed, boolean isFreshInstall, int lastStartedVersionCode) {
        this.crashed = lastRunCrashed;
        this.freshInstall = isFreshInstall;

        if (packageInfo != null) {
            // versionName and versionCode come from the package when it is known. Otherwise they
            // are "version.unknown" and 0.
            this.versionName = packageInfo.versionName;
            this.versionCode = packageInfo.versionCode;
        } else {
            this.versionName = "version.unknown";
            this.versionCode = 0;
        }

        // Matches dotted numeric versions with an optional prefix, such as "2.1" or "app.2.1.3".
        // "2.1-dev" and "version.unknown" do not match, and a non-match turns on verbose logging.
        this.standardVersion = this.versionName.matches("^(.+\\.)?\\d+\\.\\d+(\\.\\d+)*$");
        // A missing package gives code 0, which also counts as a change unless the stored code is
        // 0.
        this.versionChanged = lastStartedVersionCode != this.versionCode;
        versionName.contains("beta");
        this.devBuild = versionName.contains("dev");

    }
}
