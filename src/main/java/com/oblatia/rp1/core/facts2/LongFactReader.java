/*
 * Reads column 0 of the first row as a long; queryFact returns 0L when there is no row or the
 * query fails.
 */
package com.oblatia.rp1.core.facts2;

import android.database.Cursor;

final class LongFactReader implements FactReader {

    LongFactReader(FactManager factManager) {
    }

    @Override
    public final Object readFact(String name, Cursor c) {
        return c.getLong(0);
    }

    @Override
    public final Object emptyValue() {
        return 0L;
    }
}
