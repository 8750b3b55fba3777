package com.oblatia.rp1.core.facts2;

/**
 * Adds all values up; the total is kept as a whole number.
 */
final class TotalAccumulator extends Accumulator {

    /**
     * A long total: each float is narrowed by the compound assignment, so adding 2.7 twice gives
     * 4.
     */
    private long total = 0;
    private boolean keepZeros;

    TotalAccumulator(boolean keepZeros) {
        this.keepZeros = keepZeros;
    }

    @Override
    public void add(float value) {
        if (keepZeros || value != 0f) {
            total += value;
        }
    }

    @Override
    public float value() {
        return (float)total;
    }

    @Override
    public void reset() {
        total = 0;
    }
}
