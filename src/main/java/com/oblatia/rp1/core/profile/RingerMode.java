/*
 * Lists the ringer modes with their integer codes. fromCode maps a code back to its mode and
 * returns NORMAL for any unmatched code, such as 0 or 4.
 */
package com.oblatia.rp1.core.profile;

/**
 * Defines the ringer mode options.
 */
public enum RingerMode {
    NORMAL(1),
    VIBRATE(2),
    MUTED(3);

    private static RingerMode defaultMode = NORMAL;

    public final int code;
    private RingerMode(int code) {
        this.code = code;
    }
    public static RingerMode fromCode(int code) {
        for (RingerMode mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        return defaultMode;
    }
}
