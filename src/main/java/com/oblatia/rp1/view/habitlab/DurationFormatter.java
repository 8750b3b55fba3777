package com.oblatia.rp1.view.habitlab;

import com.oblatia.rp1.core.util.FormattedDuration;

/**
 * Formats long values as a time duration.
 */
final class DurationFormatter implements ValueFormatter {

	@Override
	public String format(long value) {
		// Only the text part of the formatted duration is used.
		return FormattedDuration.formatLocalized(value).text;
	}
}
