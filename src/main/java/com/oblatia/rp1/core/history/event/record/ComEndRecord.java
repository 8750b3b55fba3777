/*
 * Records a comm end: period is whole seconds since the saved ComStartTime, and comStartId links
 * back to the matching start.
 */
package com.oblatia.rp1.core.history.event.record;

import android.content.ContentValues;

import com.oblatia.rp1.core.habitlog.HabitLogger;
import com.oblatia.rp1.core.habitlog.StateKey;

public final class ComEndRecord extends BaseRecord {

    @Override
    public String typeName() {
        return "NCOMEND";
    }

    @Override
    public void fillValues(ContentValues values) {
        final long start = HabitLogger.readState(StateKey.ComStartTime);
        // time is 0 until EventEntry calls setTime.
        values.put("period", (time - start) / 1000);
        values.put("comStartId", HabitLogger.readState(StateKey.ComStartRefId));
    }
}
