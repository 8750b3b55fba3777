/*
 * Finds the foreground package from the running processes. It drops every process with importance
 * above 100, sorts the rest by lru with ProcessInfoComparator, and returns the first package of
 * the first entry. It returns null when no process remains or that entry lists no packages.
 */
package com.oblatia.rp1.core.blocker;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;

import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.util.AppLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
final class ProcessDetector extends AppDetector {
    private Comparator comparator = new ProcessInfoComparator(this);
    private ActivityManager activityManager;

    public ProcessDetector(Context context) {
        AppLog.info("AppDetector", "Using ProcessDetector");
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public final String getForegroundApp() {
        String result = null;
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (!processes.isEmpty()) {
            for (Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator(); iterator.hasNext(); ) {
                ActivityManager.RunningAppProcessInfo info = iterator.next();
                // 100 is Android's foreground importance, so only foreground processes are kept;
                // removing through the iterator avoids a concurrent modification error.
                if (info.importance > 100)
                    iterator.remove();
            }
            if (!processes.isEmpty()) {
                Collections.sort(processes, comparator);
                ActivityManager.RunningAppProcessInfo info = processes.get(0);
                String packages[] = info.pkgList;
                if (packages != null && packages.length != 0)
                {
                    result = packages[0];
                }
            }
        }
        return result;
    }

    /**
     * A null foreground package makes equals return false.
     */
    @Override
    public final boolean isOwnAppForeground() {
        // True when the foreground package is this app's own.
        boolean result = GlobalContext.getInstance().getPackageName().equals(getForegroundApp());
        return  result;
    }


}
