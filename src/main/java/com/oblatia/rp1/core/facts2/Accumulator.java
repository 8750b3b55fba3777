/*
 * Abstract running aggregate: add feeds values, value reads the result, reset clears it; create
 * always builds an averaging accumulator.
 */
package com.oblatia.rp1.core.facts2;

import java.io.Serializable;

public abstract class Accumulator implements Serializable {

    public static Accumulator create(boolean keepZeros) {
        return new AverageAccumulator(keepZeros);
    }

    public abstract void add(float value);

    public abstract float value();

    public abstract void reset();
}
