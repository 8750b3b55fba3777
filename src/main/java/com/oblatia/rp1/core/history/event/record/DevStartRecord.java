/*
 * Records a device start with period in whole seconds since the saved DevEndTime.
 */
package com.oblatia.rp1.core.history.event.record;

import android.content.ContentValues;

import com.oblatia.rp1.core.habitlog.HabitLogger;
import com.oblatia.rp1.core.habitlog.StateKey;

public final class DevStartRecord extends BaseRecord {
    @Override
    public String typeName() {
        return "NDEVSTART";
    }

    @Override
    public void fillValues(ContentValues values) {
        final long lastState = HabitLogger.readState(StateKey.DevEndTime);
        // A stored DevEndTime of 0 gives period 0 instead of the number of seconds since the
        // epoch.
        values.put("period", lastState == 0 ? 0 : (time - lastState) / 1000);
    }
}
