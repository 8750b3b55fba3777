/*
 * Lists launchable installed apps other than this one, using a process-wide cache of AppInfo by
 * package name that getApps rebuilds while the stale flag is set. PackageChangeReceiver,
 * registered once per process by the first instance, edits the same static map and flag as
 * packages are added or removed. Other methods build package sets from running processes or tasks
 * and from the blocked lists of active profiles other than the selected one. They also resolve
 * labels, icons and launch intents, using the cache when possible.
 */
package com.oblatia.rp1.core.apps;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.util.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class InstalledAppList {

  private static BroadcastReceiver packageReceiver = null;

  /**
   * Starts true so the first getApps call fills the cache; the receiver sets it again when it
   * cannot update the map itself.
   */
  static boolean stale = true;

  /**
   * Shared by every instance and written by PackageChangeReceiver, keyed by package name.
   */
  static Map apps = new HashMap<String, AppInfo>();

  private Context context;

  public final String ownPackage;

  /**
   * The default launcher's package, or "" when none resolves.
   */
  public final String homePackage;

  private PackageManager packageManager;
  
  public InstalledAppList() {
    this.context = GlobalContext.getInstance();
    this.packageManager = context.getPackageManager();
    this.ownPackage = context.getPackageName();
    ResolveInfo home = packageManager.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY);
    this.homePackage = home != null && home.activityInfo != null ? home.activityInfo.packageName : "";

    // The static check keeps a single receiver for the process however many instances are created.
    if (packageReceiver == null) {
      AppLog.info("InstalledAppList", "init packageReceiver");
      packageReceiver = new PackageChangeReceiver(this);
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
      intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
      intentFilter.addDataScheme("package");
      this.context.registerReceiver(packageReceiver, intentFilter);
    }
	}

  public final List getApps() {
		String ownPackageName = this.ownPackage;

		if (stale) {
			List intalledApplications = packageManager.getInstalledApplications(4096);
			Iterator iterator = intalledApplications.iterator();
			while (iterator.hasNext()) {
				ApplicationInfo appInfo = (ApplicationInfo) iterator.next();
				// Skips this app and any package without a launch intent, so only apps a user can
				// open are listed.
				if (!ownPackageName.equals(appInfo.packageName) &&
						packageManager.getLaunchIntentForPackage(appInfo.packageName) != null) {
					String label = packageManager.getApplicationLabel(appInfo).toString();
					AppInfo info = AppInfo.create(appInfo.packageName, label);
					if (info != null) {
						// put overwrites by package name, so a refresh replaces entries instead of
						// duplicating them.
						InstalledAppList.apps.put(appInfo.packageName, info);
					}
				}
			}
      InstalledAppList.stale = false;
		}

		// Copies the values into a new list on each call, so sorting or changing it does not touch
		// the cache; the sort uses AppInfo's case-insensitive label order.
		List sortedApps = new ArrayList(InstalledAppList.apps.values());
		Collections.sort(sortedApps);

		return sortedApps;
	}

	/**
	 * number caps how many processes or tasks are read; 0 means no cap in the process branch.
	 */
	private Collection getRunningPackages(int number) {
		Set runningPackages = new HashSet();
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      List processes = activityManager.getRunningAppProcesses();

      if (processes != null && !processes.isEmpty()) {
        Iterator activityIterator = processes.iterator();
        int counter = 0;

        while (activityIterator.hasNext()) {
          ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) activityIterator.next();
          // One process can host several packages, so the cap counts processes, not packages; for
          // example, a cap of 2 with processes holding 3 and 1 packages yields up to 4 names.
          runningPackages.addAll(Arrays.asList(info.pkgList));

          counter++;

          if (number != 0 && counter == number) {
            break;
          }
        }

        // A null or empty process list falls through to the empty set returned below.
        return runningPackages;
      }
    } else {
		List recents = activityManager.getRunningTasks(number);
		Iterator recentIterator = recents.iterator();

		while (recentIterator.hasNext()) {
			ActivityManager.RunningTaskInfo taskInfo = (ActivityManager.RunningTaskInfo) recentIterator.next();
			// Each task contributes the package of its base activity.
			ComponentName name = taskInfo.baseActivity;
			runningPackages.add(name.getPackageName());
		}
    }
		return runningPackages;
	}

	public final Set getRelevantPackages() {
		// The TreeSet removes duplicates between running and blocked packages and keeps names in
		// sorted order.
		Set packages = new TreeSet();
		packages.addAll(getRunningPackages(0));

		Collection profiles = ProfileProvider.getInstance().getActiveProfiles();

		// The selected profile is dropped so only the other active profiles' blocked entries are
		// added.
		profiles.remove(ProfileProvider.getInstance().getSelectedProfile());
		Iterator iterator = profiles.iterator();

        // Add packages from all blacklists
        while (iterator.hasNext()) {
            Profile profile = (Profile) iterator.next();
			packages.addAll(profile.getBlockedNumbers());
        }

		iterator = packages.iterator();
		while (iterator.hasNext()) {
			String packageName = (String) iterator.next();

			boolean isOwnName = this.ownPackage.equals(packageName);
			boolean hasRunIntent = packageManager.getLaunchIntentForPackage(packageName) != null;

			AppLog.verbose("InstalledAppList", "pkg: " + packageName + " is us: " + isOwnName + ", has launch intent: " + hasRunIntent);

			// Removing through the iterator lets entries be dropped while iterating the TreeSet;
			// the own package and names without a launch intent are removed.
			if (isOwnName || !hasRunIntent) {
				iterator.remove();
			}
		}

		return packages;
	}
	
	public final Collection getAppsFor(Collection packages) {
		Set appsInfos = new HashSet();
		Iterator iterator = packages.iterator();
		while (iterator.hasNext()) {
			String packageName = (String) iterator.next();
			// Cached packages skip the package manager; others are resolved live and added only if
			// they have a launch intent, without being put into the cache.
			if (apps.containsKey(packageName)) {
				AppInfo info = (AppInfo) apps.get(packageName);
				appsInfos.add(info);
			} else {
				try {
					Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
					if (launchIntent != null) {
						ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
						String label = packageManager.getApplicationLabel(appInfo).toString();
						AppInfo info = AppInfo.create(packageName, label);
						appsInfos.add(info);
					}
				} catch (PackageManager.NameNotFoundException ex) {
					ex.printStackTrace();
				}
			}
		}

		return appsInfos;
	}

	public final Intent getLaunchIntent(String packageName) {
		return packageManager.getLaunchIntentForPackage(packageName);
	}

	public final String getAppLabel(String packageName) {
		try {
			// Prefers the cached label and returns null when the package is not installed, which
			// PackageChangeReceiver uses to detect a failed lookup.
			if (apps.containsKey(packageName)) {
				return ((AppInfo) apps.get(packageName)).label;
			} else {
				ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
				return packageManager.getApplicationLabel(appInfo).toString();
			}
		} catch (PackageManager.NameNotFoundException ex) {
			return null;
		}
	}

	public final Drawable getAppIcon(String packageName) {
		try {
			// Loaded live on each call rather than through AppIconCache; null when the package is
			// not installed.
			return packageManager.getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException ex) {
			return null;
		}
	}
}
