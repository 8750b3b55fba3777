/*
 * Preference keys and fallback values for the markers HabitLogger reads, writes and clears to
 * track open device, app, profile and communication starts.
 */
package com.oblatia.rp1.core.habitlog;

public enum StateKey {
    // No hubo aún inicio del evento
    ProfileStartTime("profileStartTime", 0), ProfileStartRefId("profileStartId", 0),
    ComStartTime("comStartTime", 0), ComStartRefId("comStartId", 0),
    /**
     * AppStartTime falls back to -1 when absent, while the other time and id keys fall back to 0.
     */
    AppStartTime("appStartTime", -1), AppStartRefId("appStartId", 0),
    DevStartTime("devStartTime", 0), DevStartRefId("devStartId", 0),
    DevEndTime("devEndTime", 0),
    AppPackageName("appPackageName", 0);

    final String prefKey;
    final long defaultValue;

    StateKey(String prefKey, long defaultValue) {
        this.prefKey = prefKey;
        this.defaultValue = defaultValue;
    }
}
