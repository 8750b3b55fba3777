/*
 * Keeps the static InstalledAppList cache in step with package installs and removals. It changes
 * single entries where it can and otherwise sets the stale flag so the next getApps call rebuilds
 * the list. Changes to this app's own package are ignored.
 */
package com.oblatia.rp1.core.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.oblatia.rp1.core.util.AppLog;

final class PackageChangeReceiver extends BroadcastReceiver {

  private InstalledAppList appList;

  PackageChangeReceiver(InstalledAppList appList) {
    this.appList = appList;
  }

  public final void onReceive(Context context, Intent intent) {
    Uri data = intent.getData();

    if (data == null) {
      InstalledAppList.stale = true;
    } else {
      // For data "package:com.example.app" this yields "com.example.app".
      String packageName = data.getSchemeSpecificPart();
      if (TextUtils.isEmpty(packageName)) {
        InstalledAppList.stale = true;
      } else if (!this.appList.ownPackage.equals(packageName)) {
        String action = intent.getAction();

        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
          // Removing a package that is not cached falls back to a full rebuild.
          if (!InstalledAppList.apps.containsKey(packageName)) {
            InstalledAppList.stale = true;
          } else {
            InstalledAppList.apps.remove(packageName);
          }
        } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
          if (!InstalledAppList.apps.containsKey(packageName)) {
            // getAppLabel returns null for an unknown package, which makes create return null and
            // leads to the stale path below.
            String label = this.appList.getAppLabel(packageName);

            AppInfo info = AppInfo.create(packageName, label);

            if (info == null) {
              AppLog.warn("InstalledAppList", "Could not find info for installed app: " + packageName);
              InstalledAppList.stale = true;
            } else {
              InstalledAppList.apps.put(packageName, info);
            }
          }
        }
      }
    }
  }
}
