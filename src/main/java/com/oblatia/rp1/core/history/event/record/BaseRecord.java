package com.oblatia.rp1.core.history.event.record;

import android.content.ContentValues;

public abstract class BaseRecord {

    /**
     * Event time in ms, set by EventEntry. Subclasses derive their "period" seconds from it.
     */
    protected long time;


    public final void setTime(long time) {
        this.time = time;
    }

    /**
     * @return the type name of this record
     */
    public abstract String typeName();

    /**
     * Fills the {@link android.content.ContentValues} with the fields of this record.
     *
     * @param values {@link android.content.ContentValues} to fill
     */
    public abstract void fillValues(ContentValues values);
}
