/*
 * Records a profile end with its length in whole seconds since the saved ProfileStartTime and
 * whether it was aborted.
 */
package com.oblatia.rp1.core.history.event.record;

import android.content.ContentValues;

import com.oblatia.rp1.core.habitlog.HabitLogger;
import com.oblatia.rp1.core.habitlog.StateKey;

public final class ProfileEndRecord extends BaseRecord {

    private final boolean aborted;

    public ProfileEndRecord(boolean aborted) {
        this.aborted = aborted;
    }

    @Override
    public String typeName() {
        return "NPROFILEEND";
    }

    @Override
    public void fillValues(ContentValues values) {
        final long start = HabitLogger.readState(StateKey.ProfileStartTime);
        values.put("period", (time - start) / 1000);
        // The key abborted is kept exactly as written.
        values.put("abborted", aborted);
    }
}
