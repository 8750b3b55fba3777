package com.oblatia.rp1.view.habitlab;

/**
 * Formats long values as counters (in times)
 */
final class CountFormatter implements ValueFormatter {

	@Override
	public String format(long value) {
		// 3 becomes "3 x". String.format uses the default locale for the digits.
		return String.format("%d x", value);
	}

}
