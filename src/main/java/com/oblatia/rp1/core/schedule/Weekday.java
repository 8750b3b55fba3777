/*
 * Assigns each day of the week a distinct bit, from Monday 1 up to Sunday 64, plus its
 * java.util.Calendar constant, so a set of days fits in one int mask and converts to and from
 * Calendar days.
 */
package com.oblatia.rp1.core.schedule;

import java.util.Calendar;

/**
 * Represents days of the week.
 */
public enum Weekday {

	Monday	(1, Calendar.MONDAY),
	Tuesday	(2, Calendar.TUESDAY),
	Wednesday(4, Calendar.WEDNESDAY),
	Thursday(8, Calendar.THURSDAY),
	Friday(16, Calendar.FRIDAY),
	Saturday(32, Calendar.SATURDAY),
	Sunday(64, Calendar.SUNDAY);

	/** Bit mask */
	public final int flag;
	
	/** The relative number for java.util.Calendar */
	public final int calendarDay;
	
	private Weekday(int flag, int calendarDay) {
		this.flag = flag;
		this.calendarDay = calendarDay;
	}
	
	public static Weekday fromCalendarDay(int calendarDay) {
		for (Weekday day: Weekday.values()) {
			if (day.calendarDay == calendarDay) {
				return day;
			}
		}
		return null;
	}
	
	public final Weekday next() {
		Weekday[] vals = Weekday.values();
		int ordinal = ordinal();
		// Wraps from Sunday, the last ordinal, back to Monday.
		return vals[(ordinal + 1) % vals.length];
	}
	
}
