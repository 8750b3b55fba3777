/*
 * Catalogue of PhoneState bits. Each constant gives the bits it sets, the mask of bits it owns and
 * a four-letter log code. Constants that share a mask are alternatives, and the zero-valued one
 * means those bits are clear.
 */
package com.oblatia.rp1.core.ctx;

public enum PhoneStateFlag {
    DreamOn(1 << 2, 1 << 2, "drmo"),
    DreamOff(0, 1 << 2, "drmf"),
    /**
     * The screen uses bits 0 and 1 together: 2 means off, 1 means locked, 0 means on.
     */
    ScreenOff(1 << 1, 1 | 1 << 1, "scrf"),
    ScreenLocked(1, 1 | 1 << 1, "scrl"),
    ScreenOn(0, 1 | 1 << 1, "scro"),
    PowerConnected(1 << 3, 1 << 3, "pwrc"),
    PowerDisconnected(0, 1 << 3, "pwrd"),
    NetConnectivity(0x10, 1 << 4, "netc"),
    NoNetConnectivity(0, 1 << 4, "netn"),
    /**
     * The ringer uses bits 6 and 7: 0 means mute, 0x40 vibrate, 0x80 ringing.
     */
    RingerMute(0, 0x40 | 0x80, "rngm"),
    RingerVibrate(0x40, 0x40 | 0x80, "rngv"),
    RingerRing(0x80, 0x40 | 0x80, "rngr"),
    StorageOk(0, 1 << 5, "stgo"),
    StorageLow(1 << 5, 1 << 5, "stgl"),
    SIMReady(1 << 8, 1 << 8, "simr"),
    SIMUnavailable(0, 1 << 8, "simu"),
    DataConnected(1 << 9, 1 << 9, "dtac"),
    DataNotConnected(0, 1 << 9, "dtan"),
    WifiEnabled(1 << 11, 1 << 11, "wife"),
    WifiDisabled(0, 1 << 11, "wifd"),
    HasTelephony(1 << 12, 1 << 12, "tely"),
    NoTelephony(0, 1 << 12, "teln"),
    MasterSyncOn(1 << 13, 1 << 13, "syno"),
    MasterSyncOff(0, 1 << 13, "synf"),
    FromStore(1 << 24, 1 << 24, "stro"),
    NotFromStore(0, 1 << 24, "strn"),
    CorrectSignature(1 << 25, 1 << 25, "sigc"),
    IncorrectSignature(0, 1 << 25, "sigi"),
    UserInactive(1 << 26, 1 << 26, "acti"),
    UserActive(0, 1 << 26, "acta"),
    /**
     * Bit 31 is the sign bit of an int, so getFlags returns a negative number while this flag is
     * set.
     */
    ProfileRunning(1 << 31, 1 << 31, "prfr"),
    ProfileNotRunning(0, 1 << 31, "prfn"),
    DeviceAdmin(1 << 29, 1 << 29, "admo"),
    DeviceNotAdmin(0, 1 << 29, "admn");

    final int value;
    final int mask;
    String code;

    PhoneStateFlag(int stateValue, int stateMask, String logCode) {
        value = stateValue;
        mask = stateMask;
        code = logCode;
    }
}
