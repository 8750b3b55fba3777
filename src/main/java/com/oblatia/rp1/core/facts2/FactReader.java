/*
 * Converts a cursor's current row into a value; emptyValue is what queryFact returns when there is
 * no row or the query fails.
 */
package com.oblatia.rp1.core.facts2;

import android.database.Cursor;

interface FactReader {

    Object readFact(String name, Cursor c);
    Object emptyValue();
}
