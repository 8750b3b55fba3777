package com.oblatia.rp1.core.facts2;

import android.database.Cursor;

import java.util.Date;

/** A reader that returns rows with the first colum interpreted as timestamp */
final class DateReader implements FactReader {

    DateReader(FactManager factManager) {
    }

    /**
     * Column 0 holds epoch milliseconds.
     */
    @Override
    public final Object readFact(String name, Cursor c) {
        long time = c.getLong(0);
        return new Date(time);
    }

    /**
     * The current time when the query fails or gives no row.
     */
    @Override
    public final Object emptyValue() {
        return new Date();
    }
}
