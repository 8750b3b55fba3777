/*
 * Orders RunningAppProcessInfo entries by lru, smallest first, for ProcessDetector, which takes
 * the first entry after sorting. Equal lru values compare as 0.
 */
package com.oblatia.rp1.core.blocker;

import android.annotation.SuppressLint;
import android.app.ActivityManager;

import java.util.Comparator;

@SuppressLint("NewApi")
final class ProcessInfoComparator implements Comparator {

    ProcessInfoComparator(ProcessDetector detector) {}

    @Override
    public final int compare(Object obj1, Object obj2) {
        ActivityManager.RunningAppProcessInfo o1 = (ActivityManager.RunningAppProcessInfo) obj1;
        ActivityManager.RunningAppProcessInfo o2 = (ActivityManager.RunningAppProcessInfo) obj2;
        if (o1.lru < o2.lru)
            return -1;

        if (o1.lru > o2.lru)
            return 1;

        return 0;
    }
}
