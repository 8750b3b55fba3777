/*
 * Records a device end with period in whole seconds since the saved DevStartTime: from 5,000 ms to
 * 65,999 ms gives 59.
 */
package com.oblatia.rp1.core.history.event.record;

import android.content.ContentValues;

import com.oblatia.rp1.core.habitlog.HabitLogger;
import com.oblatia.rp1.core.habitlog.StateKey;

public final class DevEndRecord extends BaseRecord {
    @Override
    public String typeName() {
        return "NDEVEND";
    }

    @Override
    public void fillValues(ContentValues values) {
        final long lastState = HabitLogger.readState(StateKey.DevStartTime);
        values.put("period", (time - lastState) / 1000);
    }
}
