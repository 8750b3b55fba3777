/*
 * Turns a grouped-query row into a Fact named after the query, keyed by the bucket text in column
 * 0 parsed with the granularity's date format and valued by column 1 as a long. It never returns
 * null, so every row becomes a fact.
 */
package com.oblatia.rp1.core.facts2;

import android.database.Cursor;

import com.oblatia.rp1.core.util.AppLog;

import java.text.SimpleDateFormat;
import java.util.Date;

final class DateParsingReader implements FactReader {

    private SimpleDateFormat format;

    public DateParsingReader(FactManager factManager, SimpleDateFormat format) {
        this.format = format;
    }

    @Override
    public final Object readFact(String name, Cursor c) {
        return readRow(name, c);
    }

    @Override
    public final Object emptyValue() {
        return null;
    }

    private Fact readRow(String name, Cursor c) {
        Fact k = new Fact();
        k.name = name;
        String dateStr = c.getString(0);
        try {
            k.key = format.parse(dateStr);
        } catch (Exception e) {
            AppLog.warn(FactManager.TAG, "invalid date " + dateStr);
            // An unparsable bucket falls back to the current time instead of dropping the row.
            k.key = new Date();
        }
        k.value = c.getLong(1);

        return k;
    }
}
