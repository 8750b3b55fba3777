package com.oblatia.rp1.core.blocker;

import android.os.Build;

public enum DetectorType {
    /**
     * Tasks detection (only on lower versions)
     */
    Tasks(0),
    /**
     * Running processes detection
     */
    Processes(1),
    /**
     * Detects the app using the usage stats manager
     */
    UsageStats(2);


    /**
     * Fallback for unknown codes: Tasks below Lollipop, UsageStats from Lollipop on.
     */
    private static DetectorType defaultType = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
            ? DetectorType.Tasks
            : UsageStats;

    /**
     * The stored setting value. fromCode maps it back: 1 gives Processes, and 7 gives the default
     * type.
     */
    public final int code;

    DetectorType(int code) {
        this.code = code;
    }

    public static DetectorType fromCode(int code) {
        for (DetectorType type : DetectorType.values()) {
            if (type.code == code) {
                return type;
            }
        }
        return defaultType;
    }

}
