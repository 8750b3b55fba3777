package com.oblatia.rp1.view.habitlab;

import java.io.Serializable;

/**
 * Formats long values for fact items.
 */
public interface ValueFormatter extends Serializable {
	
	/**
	 * Formatter for values representing a duration.
	 */
	public final static ValueFormatter DURATION = new DurationFormatter();
	
	/**
	 * Default formatter for long values.
	 */
	public final static ValueFormatter PLAIN = new PlainFormatter();
	
	/**
	 * Formatter for counter values, i.e. a number
	 * representing counted events.
	 */
	public final static ValueFormatter COUNT = new CountFormatter();
	

	/**
	 * Shared constants above are used across the app, so implementations stay stateless.
	 */
	public abstract String format(long value);
}
