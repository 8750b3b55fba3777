/*
 * Global bit set of device conditions. Each PhoneStateFlag names a value inside a mask, and
 * writers replace only the bits of that mask.
 */
package com.oblatia.rp1.core.ctx;

public final class PhoneState {
    private static int flags = 0;

    public static int getFlags() {
        return flags;
    }

    public static String describe() {
        StringBuilder out = new StringBuilder();
        out.append("Phone State:");

        for (PhoneStateFlag flag : PhoneStateFlag.values()) {
            // Zero-valued flags match when their bits are clear, so the output lists at most one
            // member of each mask group.
            if ((flags & flag.mask) == flag.value) {
                out.append(' ').append(flag.code);
            }
        }
        return out.toString();
    }

    private static void updateFlags(int newValue, int mask) {
        // Worked example: flags 0x80 (ringing) with RingerVibrate. The mask 0xC0 clears bit 7, and
        // OR-ing in 0x40 leaves 0x40.
        flags = (flags & (~mask)) | newValue;
    }

    public static void setState(PhoneStateFlag flag, boolean on) {
        updateFlags(on ? flag.value : 0, flag.mask);
    }

    public static void enable(PhoneStateFlag flag) {
        updateFlags(flag.value, flag.mask);
    }

    public static int getMasked(PhoneStateFlag flag) {
        return flags & flag.mask;
    }

    public static boolean isSet(PhoneStateFlag flag) {
        return (flags & flag.mask) == flag.value;
    }
}
