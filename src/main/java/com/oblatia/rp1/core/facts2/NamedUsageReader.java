/*
 * Builds a Fact named after the query from a package name in column 0 and its long count or usage
 * sum in column 1; emptyValue is null.
 */
package com.oblatia.rp1.core.facts2;

import android.database.Cursor;

final class NamedUsageReader implements FactReader {

    NamedUsageReader(FactManager factManager) {
    }

    @Override
    public final Object readFact(String name, Cursor c) {
        Fact f = new Fact();
        f.name = name;
        f.key = c.getString(0);
        f.value = c.getLong(1);
        return f;
    }

    @Override
    public final Object emptyValue() {
        return null;
    }
}
