/*
 * Lists the blocking modes, each with a fixed integer code. fromCode maps a code back to its mode.
 * A code that matches no mode, such as 0 or 6, falls back to ONLY_MOBILE.
 */
package com.oblatia.rp1.core.profile;

/**
 * Blocking mode options of a profile.
 */
public enum BlockingMode {
    ALL(1),
    ONLY_MOBILE(2),
    ONLY_KNOWN(3),
    KNOWN_AND_MOBILE(4),
    OFF(5);

    private static BlockingMode defaultMode = ONLY_MOBILE;

    public final int code;
    private BlockingMode(int code) {
        this.code = code;
    }
    /**
     * Scans every constant in declaration order and returns the first one with the same code.
     */
    public static BlockingMode fromCode(int code) {
        for (BlockingMode mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        return defaultMode;
    }
}
