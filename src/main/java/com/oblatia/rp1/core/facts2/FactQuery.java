/*
 * Base for the period queries: subclasses implement query, and newAccumulator picks an averaging
 * accumulator when includesToday is true and a total otherwise, both ignoring zero values.
 */
package com.oblatia.rp1.core.facts2;

import com.oblatia.rp1.core.facts.Period;

import java.io.Serializable;
import java.util.List;

public abstract class FactQuery implements Serializable {

    public FactQuery(FactManager factManager) {
    }

    public boolean includesToday() {
        return false;
    }

    public final Accumulator newAccumulator() {
        return includesToday() ? Accumulator.create(false) : new TotalAccumulator(false);
    }

    public abstract List query(Period period);
}
