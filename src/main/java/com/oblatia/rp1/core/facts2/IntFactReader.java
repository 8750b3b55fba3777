/*
 * Reads column 0 of the first row as an int; queryFact returns 0 when there is no row or the query
 * fails.
 */
package com.oblatia.rp1.core.facts2;

import android.database.Cursor;

final class IntFactReader implements FactReader {

    IntFactReader(FactManager factManager) {
    }

    @Override
    public final Object readFact(String name, Cursor c) {
        return c.getInt(0);
    }

    @Override
    public final Object emptyValue() {
        return 0;
    }
}
