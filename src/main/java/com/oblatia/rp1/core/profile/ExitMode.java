/*
 * Lists the exit modes with their integer codes. fromCode maps a code back to its mode and returns
 * LONG_PRESS for any unmatched code, such as 0 or 5.
 */
package com.oblatia.rp1.core.profile;

/**
 * Exit mode options of a profile.
 */
public enum ExitMode {
    LONG_PRESS(1),
    CABLE_AND_LONG_PRESS(2),
    NO_EXIT(3),
    ONE_MIN_DELAY(4);

    private static ExitMode defaultMode = LONG_PRESS;

    public final int code;
    private ExitMode(int code) {
        this.code = code;
    }
    public static ExitMode fromCode(int code) {
        for (ExitMode mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        return defaultMode;
    }
}
