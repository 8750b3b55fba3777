package com.oblatia.rp1.view.habitlab;

/**
 * Formats long values by converting them to
 * decimal strings.
 */
final class PlainFormatter implements ValueFormatter {

	@Override
	public String format(long value) {
		// No grouping or locale: 1234 becomes "1234".
		return Long.toString(value);
	}

}
