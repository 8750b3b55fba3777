/*
 * Records an app-session end, linking back to its start through the saved AppStartRefId.
 */
package com.oblatia.rp1.core.history.event.record;

import android.content.ContentValues;

import com.oblatia.rp1.core.habitlog.HabitLogger;
import com.oblatia.rp1.core.habitlog.StateKey;

public final class AppEndRecord extends BaseRecord {
    @Override
    public String typeName() {
        return "NAPPEND";
    }

    @Override
    public void fillValues(ContentValues values) {
        final long start = HabitLogger.readState(StateKey.AppStartTime);
        // Whole seconds, truncated: a start at 10,000 ms and an end at 75,500 ms give 65. time is
        // set by EventEntry, so it is 0 before that.
        values.put("period", (time - start) / 1000);
        values.put("appStartId", HabitLogger.readState(StateKey.AppStartRefId));
    }

    @Override
    public String toString() {
        return "[AppEnd @ " + time + "]";
    }
}
