package com.oblatia.rp1.core.schedule;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.oblatia.rp1.core.db.DatabaseHelper;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.util.AppLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Represents a schedule which repeats weekly.
 */
public final class RecurringSchedule {

	private static final String TAG = "RecurringSchedule";
	
	/**
	 * Set once the first load attempt finishes, even a failed one, so later calls return the cache
	 * and never re-query the table.
	 */
	private static boolean loaded = false;
	
	/** Cached list of currently loaded schedules */
	private static List schedules = new ArrayList();
	
	/** The unique ID of this recurring schedule */
	public final long id;
	
	/** The ID of the associated profile */
	public long profileId;
		
	/** Time of the day when the profile should be started */
	private long startTime;
	
	/** Time of the day when the profile should be finished */
	private long endTime;
	
	/** Repeating flags; indicates which days this is active */
	private int flags;

	/**
	 * Private constructor, use create() or load()
	 */
	private RecurringSchedule(long id, long profileId, long start, long end, int flags) {
		this.id = id;
		this.profileId = profileId;
		this.startTime = start;
		this.endTime = end;
		this.flags = flags;
	}

	
	public final int getStartHour() {
		// Times are milliseconds since 00:00, 3600000 per hour and 60000 per minute; 34200000
		// gives hour 9 and minute 30.
		return (int)(startTime / 3600000L);
	}
	
	public final int getStartMinute() {
		return (int)((startTime % 3600000L) / 60000L);
	}

	public final int getEndHour() {
		return (int)(endTime / 3600000L);
	}
	
	public final int getEndMinute() {
		return (int)((endTime % 3600000L) / 60000L);
	}
	
	/**
	 * Sets the start time.
	 */
	public final RecurringSchedule setStartTime(long time) {
		// Not range-checked and not stored until save() is called.
		startTime = time;
		return this;
	}
	
	/**
	 * Sets the end time.
	 */
	public final RecurringSchedule setEndTime(long time) {
		endTime = time;
		return this;
	}
	
	/**
	 * Formats start time for display
	 * @param use12Hour true if 12 hour clock should be used, false otherwise
	 * @return formatted time
	 */
	public final CharSequence formatStartTime(boolean use12Hour) {
		return formatTime(startTime, use12Hour);
	}
	
	/**
	 * Formats end time for display
	 * @param use12Hour true if 12 hour clock should be used, false otherwise
	 * @return formatted time
	 */
	public final CharSequence formatEndTime(boolean use12Hour) {
		return formatTime(endTime, use12Hour);
	}
	
	/**
	 * Formats time for display
	 * @param milliseconds time offset (since 00:00)
	 * @param use12Hour true if 12 hour clock should be used, false otherwise
	 * @return formatted time
	 */
	private static CharSequence formatTime(long milliseconds, boolean use12Hour) {
		
		// Example: 81000000 ms is hour 22, minute 30, shown as "22:30", or "10:30 PM" on the 12
		// hour clock.
		int hour = (int)(milliseconds / 3600000L);
		int minute = (int)((milliseconds % 3600000L) / 60000L);
		
		if (use12Hour) {
			boolean isPm = hour >= 12;
			hour = (hour + 11) % 12 + 1;
			return String.format(Locale.US, "%02d:%02d %s", hour, minute, isPm ? "PM" : "AM");
		} else {
			return String.format(Locale.US, "%02d:%02d", hour, minute);
		}
	}

	
	/**
	 * ORs the day bits together, so duplicate days are harmless and no days gives 0.
	 */
	private static int flagsOf(Weekday... days) {
		int flags = 0;
		for (Weekday day: days) {
			flags |= day.flag;
		}
		return flags;
	}
	
	
	public final RecurringSchedule setDays(Weekday... days) {
		// Only the low seven bits hold days; they are replaced and any higher bits in flags are
		// kept.
		flags = (flags & ~0x7f) | flagsOf(days);
		return this;
	}
	
	
	private boolean hasDay(Weekday day) {
		return (flags & day.flag) != 0;
	}
	
	
	/**
	 * Days are returned in enum order, Monday first.
	 */
	public final List getDays() {
		List days = new ArrayList();
		
		for (Weekday day: Weekday.values()) {
			if ((day.flag & flags) != 0) {
				days.add(day);
			}
		}
		
		return days;
	}	
	
	
	/**
	 * Returns [start, end] pairs in ms from Monday 00:00. A range that passes midnight is split
	 * into start..midnight on each day and 0..end on the next day. Friday 22:00-02:00 gives [Fri
	 * 22h, Fri 24h] and [Sat 0h, Sat 2h]. Sunday's tail lands on Monday at offset 0.
	 */
	private List weekRunningWindows(long startTime, long endTime, List days) {
		
		AppLog.debug(TAG, "weekRunningWindows " + startTime + ", " + endTime);
		
		if (endTime < startTime) {
			
			AppLog.debug(TAG, "endTime < startTime");

			// Expand out over week from an earlier time
			List windows = weekRunningWindows(startTime, 86400000L, days);
			
			// Move everything forward in an offset week
			List wrapDays = new ArrayList();			
			for (Weekday day: (List<Weekday>) days) {
				wrapDays.add(day.next());
			}			
			windows.addAll(weekRunningWindows(0, endTime, wrapDays));
			return windows;
		}
		else {			
			// Expand out over week (7 days)
			List windows = new ArrayList();
			
			long dayOffset = 0;
			
			for (Weekday day: Weekday.values()) {
				
				if (days.contains(day)) {
					// The offset is the number of days since Monday times 86400000.
					windows.add(new Long[] { dayOffset + startTime, dayOffset + endTime });
				}
				
				dayOffset += 86400000L;
			}
			
			return windows;
		}
	}
	
	/**
	 * Checks against the cached schedules from load(). The exception is skipped by identity, so it
	 * must be the cached instance itself. Returns the first overlapping schedule, or null.
	 */
	public static RecurringSchedule findConflict(RecurringSchedule exception, long startTime, long endTime, List days) {
		
		AppLog.debug(TAG, "conflictsAny");
		
		// Return the first other Schedule whose windows overlap the given ones
		for (Object s: load()) {
			
			RecurringSchedule schedule = (RecurringSchedule)s;
			
			if (exception == schedule) {
				continue;
			}
			
			AppLog.debug(TAG, "conflicts");
			
			AppLog.debug(TAG, "weekRunningWindows (self)");
			List windows = schedule.weekRunningWindows(schedule.startTime, schedule.endTime, schedule.getDays());
			List otherWindows = schedule.weekRunningWindows(startTime, endTime, days);
			
			AppLog.debug(TAG, "windows: " + windows);
			AppLog.debug(TAG, "otherWindows: " + otherWindows);
			
			boolean conflicts = false;
			
			// Compare every combination of windows for overlap
			windowLoop:
			for (Object w: windows) {
				
				Long[] window = (Long[])w;
				
				for (Object ow: otherWindows) {
					Long[] otherWindow = (Long[])ow;
					
					AppLog.debug(TAG, "compare windows: [" + window[0] + " -> " + window[1] + "] vs [" + otherWindow[0] + " -> " + otherWindow[1] + "]");

					// Both ends are inclusive, so a window ending exactly when another starts
					// counts as a conflict.
					if (window[0] <= otherWindow[1] && window[1] >= otherWindow[0]) {
						AppLog.debug(TAG, "window conflict");
						conflicts = true;
						break windowLoop;
					}					
				}
			}
			
			if (conflicts) {
				AppLog.debug(TAG, "conflicts with " + schedule);
				return schedule;
			}
		}
		
		return null;
	}
	
	
	/**
	 * Uses the default time zone and ignores seconds. The day tested is the weekday of the given
	 * time itself.
	 */
	private boolean shouldRunAt(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		
		long timeOfDay = (cal.get(Calendar.HOUR_OF_DAY) * 3600000L)
				+ (cal.get(Calendar.MINUTE) * 60000L);
		
		AppLog.debug(TAG, "shouldRunAt " + timeOfDay + ", " + startTime + " - " + endTime);
				
		// A schedule across midnight runs from its start to midnight and on from midnight to its end.
		boolean overnight = endTime < startTime;
		if (overnight ? (startTime <= timeOfDay || endTime >= timeOfDay) : (startTime <= timeOfDay && endTime >= timeOfDay)) {
			
			// after midnight, the run belongs to the day it started on
			if (overnight && timeOfDay < startTime) cal.add(Calendar.DATE, -1);
			int calDay = cal.get(Calendar.DAY_OF_WEEK);			
			AppLog.debug(TAG, "calendar day: " + calDay);
			
			for (Object d: getDays()) {
				
				Weekday day = (Weekday)d;
				
				AppLog.debug(TAG, "Check with " + day + " (" + day.calendarDay + ")");
				
				if (calDay == day.calendarDay) {					
					AppLog.debug(TAG, "should run");					
					return true;
				}
			}
			
			AppLog.debug(TAG, "not the right day");
			return false;
		}
		else {
			AppLog.debug(TAG, "not the right time");
			return false;
		}
	}
	

	/**
	 * Describes the active days; indices 0-6 of daysOfWeek hold the day names,
	 * 7 the weekdays title, 8 the weekend title and 9 the every day title.
	 */
	public final CharSequence describeDays(String[] daysOfWeek) {		
		
		List parts = new ArrayList();
		
		// 0x7f is all seven day bits, 0x1f Monday to Friday and 0x60 Saturday plus Sunday. Loop
		// index i matches the Weekday ordinal.
		if ((flags & 0x7f) == 127) {
			// Every day
			return daysOfWeek[9];		
		}
		else if ((flags & 0x1f) == 31) {
			// Weekdays
			parts.add(daysOfWeek[7]);
		}
		else {
			for (int i=0; i<5; i++) {
				if ((flags & Weekday.values()[i].flag) != 0) {
					parts.add(daysOfWeek[i]);
				}			
			}
		}
		
		// The weekend title is appended after the weekday part, so Monday plus Saturday and Sunday
		// reads "Monday, Weekend".
		if ((flags & 0x60) == 96) {
			// Weekend
			parts.add(daysOfWeek[8]);
		}
		else {
			for (int i=5; i<7; i++) {
				if ((flags & Weekday.values()[i].flag) != 0) {
					parts.add(daysOfWeek[i]);
				}			
			}		
		}	
		
		// No days set yields an empty string.
		return TextUtils.join(", ", parts);
	}

	
	public final boolean delete() {
		boolean success = false;
		try {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			
			// The cache entry is dropped before the row is deleted, so it is gone even when the
			// delete fails.
			schedules.remove(this);
			
			int rows = db.delete("recurring_schedules", "id = ?", new String[] { Long.toString(id) });			
			// Reports success only when exactly one row was removed.
			if (rows == 1) {
				success = true;
			}

		}
		catch (Exception e) {
			AppLog.errorWithError(TAG, "update", e);
		}
		
		return success;		
	}
	
	
	public final boolean save() {
		boolean success = false;
		try {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("profileId", profileId);
			values.put("startTime", startTime);
			values.put("endTime", endTime);
			values.put("flags", flags);
			
			// Only updates an existing row. The cache holds this same object, so it needs no
			// separate update.
			int rows = db.update("recurring_schedules", values, "id = ?", new String[] { Long.toString(id) });			
			if (rows == 1) {
				success = true;
			}

		}
		catch (Exception e) {
			AppLog.errorWithError(TAG, "update", e);
		}
		
		return success;		
	}
	
	
	/**
	 * Inserts the row and adds the new object to the cache. Returns null if the insert fails or
	 * throws.
	 */
	public static RecurringSchedule create(long profileId, long startTime, long endTime, Weekday... days) {
		
		RecurringSchedule schedule = null;
				
		try {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			int flags = flagsOf(days);
			
			ContentValues values = new ContentValues();
			values.put("profileId", profileId);
			values.put("startTime", startTime);
			values.put("endTime", endTime);
			values.put("flags", flags);
			long id = db.insert("recurring_schedules", null, values);
			
			if (id == -1) {
				
			}
			else {				
				schedule = new RecurringSchedule(id, profileId, startTime, endTime, flagsOf(days));
				schedules.add(schedule);
			}
			
		} catch (Exception e) {
			AppLog.errorWithError(TAG, "buildNew", e);
		}
		
		return schedule;
	}
	
	
	/**
	 * Returns the duration of this Schedule in milliseconds
	 * @return the Schedule's duration
	 */
	public final long getDuration() {
		// Example: 22:00 to 02:00 is 7200000 + 86400000 - 79200000 = 14400000 ms, four hours.
		// Equal times give 0.
		if (endTime < startTime) {
			// Running over into the next day
			return (endTime + 86400000L) - startTime;
		} else {
			// Running within the same day
			return endTime - startTime;
		}
	}
	
	
	/**
	 * Returns the next start time after a given time
	 * @param atOrAfter Time (in milliseconds UTC) after which a Schedule should run
	 * @return The earliest next running time for the Schedule
	 */
	private long nextStartAfter(long atOrAfter) {
		
		// Starts from the start time on the day of atOrAfter and walks forward one day at a time.
		// The result must be strictly later than atOrAfter.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(atOrAfter);
		cal.set(Calendar.HOUR_OF_DAY, getStartHour());
		cal.set(Calendar.MINUTE, getStartMinute());
		cal.set(Calendar.SECOND, 0);
		
		for (int i=0; i<8; i++) {
			// Check this day
			if (hasDay(Weekday.fromCalendarDay(cal.get(Calendar.DAY_OF_WEEK)))) {
				
				long time = cal.getTimeInMillis();
				
				if (time > atOrAfter) {
					// This should be it
					return time;
				}
			}
			
			// Check the next day
			cal.add(Calendar.DAY_OF_WEEK, 1);
		}
		
		// Shouldn't get here
		return Long.MAX_VALUE;
	}
	
	
	/**
	 * Returns the running start time for a given time, assuming the Schedule is running
	 * @param during Time (in milliseconds UTC) during which the Schedule should be running
	 * @return The scheduled start time for the current running period
	 */
	private long runningStartAt(long during) {
		
		// Walks forward from the start time on the day before during (a run across midnight started
		// then). It takes the first selected start strictly before during whose duration still covers it.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(during);
		cal.add(Calendar.DATE, -1);
		cal.set(Calendar.HOUR_OF_DAY, getStartHour());
		cal.set(Calendar.MINUTE, getStartMinute());
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		for (int i=0; i<7; i++) {
			// Check this day
			if (hasDay(Weekday.fromCalendarDay(cal.get(Calendar.DAY_OF_WEEK)))) {
				
				long startTime = cal.getTimeInMillis();
				
				if (startTime < during && (startTime + getDuration()) > during) {
					// This should be it
					return startTime;
				}
			}
			
			// Check the next day
			cal.add(Calendar.DAY_OF_WEEK, 1);
		}
		
		// Shouldn't get here
		return Long.MAX_VALUE;
	}	
	
	
	/**
	 * Returns the first (earliest start time) Schedule running during a given time
	 * @param during Time (in milliseconds UTC) during which the Schedule should be running
	 * @return The Schedule which will be running at that time
	 */
	public static ScheduledEvent firstDuring(long during) {
		
		// Schedules whose profile already ran today are skipped. Returns null when no schedule is
		// running.
		AppLog.debug(TAG, "firstDuring");
		
		long earliest = Long.MAX_VALUE;
		RecurringSchedule earliestEvent = null;
		
		for (Object s: load()) {
			
			RecurringSchedule rs = (RecurringSchedule)s;
			
			AppLog.debug(TAG, "rs: " + rs);
			
			if (rs.shouldRunAt(during) && !ProfileProvider.wasProfileRunToday(ScheduledEvent.recurringUri(rs))) {
				
				long start = rs.runningStartAt(during);
				
				AppLog.debug(TAG, "start time: " + start + " (" + new Date(start).toString() + ")");
				
				if (start < earliest) {
					earliest = start;
					earliestEvent = rs;
				}
			}
		}
		
		if (earliestEvent != null) {			
			AppLog.debug(TAG, "earliest time: " + earliest + " (" + new Date(earliest).toString() + ")");
			return ScheduledEvent.fromRecurring(earliestEvent, ProfileProvider.getInstance().getProfileName(earliestEvent.profileId), earliest);
		} else {
			return null;
		}
	}
	
	
	/**
	 * Returns the first (earliest start time) Schedule starting after a given time
	 * @param from Time (in milliseconds UTC) after which the Schedule should start
	 * @return The Schedule which will return next
	 */
	public static ScheduledEvent firstFrom(long from) {
		
		// Returns null when nothing is cached or every schedule yields Long.MAX_VALUE.
		AppLog.debug(TAG, "firstFrom");
		
		long earliest = Long.MAX_VALUE;
		RecurringSchedule earliestEvent = null;
		
		for (Object s: load()) {
			
			RecurringSchedule rs = (RecurringSchedule)s;
			
			AppLog.debug(TAG, "rs: " + rs);
			
			long start = rs.nextStartAfter(from);
			
			AppLog.debug(TAG, "start time: " + start + " (" + new Date(start).toString() + ")");
			
			if (start < earliest) {
				earliest = start;
				earliestEvent = rs;
			}
		}
		
		if (earliestEvent != null) {
			AppLog.debug(TAG, "earliest time: " + earliest + " (" + new Date(earliest).toString() + ")");
			return ScheduledEvent.fromRecurring(earliestEvent, ProfileProvider.getInstance().getProfileName(earliestEvent.profileId), earliest);
		} else {
			return null;
		}
	}
	
	
	/**
	 * Loads all Schedules from persistent storage
	 * @return All stored Schedules
	 */
	public static Collection load() {
		
		// Returns the same list that create() and delete() change.
		AppLog.debug(TAG, "load");
		
		if (loaded) {
			AppLog.debug(TAG, "already loaded, returning cached schedules");
			return schedules;
		}
		else {
			AppLog.debug(TAG, "load -> loading");
		}
		
		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();

		Cursor cursor = null;

		try {

			cursor = db.query("recurring_schedules", new String[] { "id", "profileId", "startTime", "endTime", "flags" }, null, null, null, null, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {					
					// Column indices follow the order of the projection in the query above.
					RecurringSchedule loc = new RecurringSchedule(
							cursor.getLong(0),
							cursor.getLong(1),
							cursor.getLong(2),
							cursor.getLong(3),
							cursor.getInt(4));
					schedules.add(loc);
				}
			}
		}
		catch (Exception e) {
			AppLog.errorWithError(TAG, "load", e);
		}
		finally {		
			if (cursor != null) {
				cursor.close();
			}			
			// Kept in finally so a failed query still marks loading as done. Rows read before the
			// failure stay cached.
			loaded = true;
		}
		
		return schedules;
	}

}
