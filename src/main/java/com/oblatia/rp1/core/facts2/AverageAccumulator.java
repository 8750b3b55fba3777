package com.oblatia.rp1.core.facts2;

/**
 * Calculates the average for all values.
 */
final class AverageAccumulator extends Accumulator {

    private double total = 0;
    private int count = 0;
    private boolean keepZeros;

    AverageAccumulator(boolean keepZeros) {
        this.keepZeros = keepZeros;
    }

    @Override
    public void add(float value) {
        // Zeros count only with keepZeros: 4, 0, 8 averages 6 without and 4 with.
        if (keepZeros || value != 0f) {
            total += value;
            count++;
        }
    }

    @Override
    public float value() {
        // Fractions are kept, so a total of 7 over 2 values gives 3.5.
        return count == 0 ? 0f : (float) (total / count);
    }

    @Override
    public void reset() {
        total = 0;
        count = 0;
    }
}
