/*
 * Holds an immutable pair of a package name and its display label, built either from the package
 * manager or from given values. Both factories return null instead of an instance with a missing
 * field. Instances sort by label ignoring case and compare equal on both fields.
 */
package com.oblatia.rp1.core.apps;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.util.AppLog;

import java.io.Serializable;

public final class AppInfo implements Serializable, Comparable {

  public final String packageName;
	public final String label;

	/**
	 * Ordering uses only the label; for example, "maps" sorts before "Notes" because case is
	 * ignored.
	 */
	public final int compareTo(Object another) {
		AppInfo other = (AppInfo) another;
		// disregard case
		return label.compareToIgnoreCase(other.label);
	}

	/**
	 * Returns null for a null name or for a package the package manager does not know, logging a
	 * warning in the latter case.
	 */
	public static AppInfo forPackage(String packageName) {
		if (packageName != null) {
      PackageManager packageManager = GlobalContext.getInstance().getPackageManager();

      try {
        ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        String label = packageManager.getApplicationLabel(appInfo).toString();
        return new AppInfo(packageName, label);
      } catch (PackageManager.NameNotFoundException e) {
        AppLog.warn("App", "Application not found for package " + packageName);
      }
    }

    return null;
	}

	public static AppInfo create(String packageName, String label) {
		if (packageName != null && label != null) {
			return new AppInfo(packageName, label);
		} else {
			return null;
		}
	}

	private AppInfo(String packageName, String label) {
		this.packageName = packageName;
		this.label = label;
	}

	public final int hashCode() {
		final int prime = 31;
		// Worked example: package "a" with label "b" gives 31 * (31 * 1 + 97) + 98 = 4066.
		int result = 1;
		result = prime * result + ((packageName == null) ? 0 : packageName.hashCode());
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		return result;
	}

	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || !(obj instanceof AppInfo)) {
			return false;
		}
		AppInfo other = (AppInfo) obj;
		// Both fields must match for equality, consistent with hashCode combining both.
		return (packageName == null || packageName.equals(other.packageName)) &&
				   (label == null || label.equals(other.label));
	}

	public final String toString() {
		return "App " + label + " (" + packageName + ")";
	}
}
