/*
 * Reports the package of the base activity of the most recent running task, using the deprecated
 * task list, or null when the list is empty.
 */
package com.oblatia.rp1.core.blocker;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.oblatia.rp1.core.util.AppLog;

import java.util.List;

@SuppressWarnings("deprecation")
final class TasksDetector extends AppDetector {

    private ActivityManager activityManager;

    public TasksDetector(Context context) {
        AppLog.info("AppDetector", "Using TasksDetector");
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public final String getForegroundApp() {
        // Asks for at most one task, the most recent.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (!tasks.isEmpty())
            return tasks.get(0).baseActivity.getPackageName();
        else
            return null;
    }

    @Override
    public final boolean isOwnAppForeground() {
        // Returns true on any version before Lollipop and false from Lollipop on, without looking
        // at the foreground package.
        boolean result = Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.LOLLIPOP;
        return  result;
    }
}
