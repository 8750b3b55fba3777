/*
 * Reads and writes per-profile calendar settings and calendar links in the app's SQLite tables,
 * and queries the system calendar provider for event instances from linked calendars. A profile's
 * linked calendars come from calendar_list and its newline-separated keywords from
 * calendar_config. getScheduledEvents joins the two through getSearchKeywords, queries instances
 * in a time window and keeps events whose title, description or calendar name contains a keyword.
 * getUpcomingEvents, getSoonestEvent and getSoonestEventDuring each build a time window and hand
 * it to that method. Below API 14 the legacy calendar URIs and column names are used.
 */
package com.oblatia.rp1.core.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.db.DatabaseHelper;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.schedule.ScheduledEvent;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class CalendarProvider
{
	/**
	 * Read once at class load; every provider query below switches to legacy URIs and column names
	 * when it is below 14.
	 */
	private static final int sdkVersion = android.os.Build.VERSION.SDK_INT;
	private Context context;
	
	public CalendarProvider(Context context)
	{
		this.context = context;
	}
	
	public final void insertConfig(long profileId)
	{
		ProfileSchedule config = new ProfileSchedule(profileId);
		ContentValues values = toContentValues(config);
		values.put("id", config.getId());
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		long id = db.insert("calendar_config", null, values);
		config.setId(id);
	}

	public final void updateConfig(ProfileSchedule config)
	{
		ContentValues values = toContentValues(config);
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		// The row is matched by the config's own id, not by profile id, so the config must carry
		// the stored id, as one built by getConfig does.
		String[] args = new String[] { Long.valueOf(config.getId()).toString() };
		db.update("calendar_config", values, "id = ?", args);
	}
	
	/**
	 * Shared by insert and update; getConfig reads these same column names back, so a change to
	 * this mapping must be mirrored there.
	 */
	private static ContentValues toContentValues(ProfileSchedule config) {
		ContentValues values = new ContentValues();
		values.put("isAutoStart", config.isActive());
		values.put("isConfirmation", config.isRecurring());
		values.put("isBusyEvent", config.isWeekly());
		values.put("fromHour", config.getStartHour());
		values.put("fromMinute", config.getStartMinute());
		values.put("untilHour", config.getEndHour());
		values.put("untilMinute", config.getEndMinute());
		values.put("isWeekday", config.isRingerOn());
		values.put("isWeekend", config.isVibrateOn());
		values.put("keyword", config.getTitle());
		values.put("profileId", config.getId());
		return values;
	}
	
	/**
	 * Returns the raw keyword text of the first calendar_config row for the profile, or null when
	 * there is no row or the query fails.
	 */
	public final String getLinkedKeyword(long profileId)
	{
		AppLog.debug("CalendarProvider", "getLinkedKeyword " + profileId);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String title = null;
		try {
			db = DatabaseHelper.getInstance().getWritableDatabase();
			cursor = db.rawQuery("SELECT keyword FROM calendar_config WHERE profileId = ?", 
							new String[] { Long.toString(profileId) } );
			if(cursor != null && cursor.moveToFirst())
			{
				AppLog.debug("CalendarProvider", "getLinkedKeyword has result");
				title = cursor.getString(0);
			}
		} catch (Exception e) {
			AppLog.errorWithError("CalendarProvider", "getLinkedKeyword", e);
		} finally {
			if(cursor != null)
				cursor.close();
		}

		return title;
	}
	
	/**
	 * Builds a ProfileSchedule from the first calendar_config row for the profile; returns null
	 * when no row exists or reading fails, since errors are only logged.
	 */
	public final ProfileSchedule getConfig(long profileId)
	{
		final String TableName = "calendar_config";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ProfileSchedule config = null;
		
		try {
			db = DatabaseHelper.getInstance().getWritableDatabase();
			cursor = db.query(TableName, 
							null,
							"profileId = ?", 
							new String[] { Long.toString(profileId) }, 
							null, 
							null, 
							null );
			
			if(cursor != null && cursor.moveToFirst())
			{
				long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
				boolean isAutoStart = android.support.v4.app.f.a(cursor, "isAutoStart");
				boolean isConfirmation = android.support.v4.app.f.a(cursor, "isConfirmation");
				boolean isBusyEvent = android.support.v4.app.f.a(cursor, "isBusyEvent");

				int fromHour = cursor.getInt(cursor.getColumnIndexOrThrow("fromHour"));
				int fromMinute = cursor.getInt(cursor.getColumnIndexOrThrow("fromMinute"));
				int untilHour = cursor.getInt(cursor.getColumnIndexOrThrow("untilHour"));
				int untilMinute = cursor.getInt(cursor.getColumnIndexOrThrow("untilMinute"));

				String matchString = cursor.getString(cursor.getColumnIndexOrThrow("keyword"));

				boolean isWeekday = android.support.v4.app.f.a(cursor, "isWeekday");
				boolean isWeekend = android.support.v4.app.f.a(cursor, "isWeekend");
				
				config = new ProfileSchedule(
						id, 
						isAutoStart, isConfirmation, isBusyEvent, 
						fromHour, fromMinute, 
						untilHour, untilMinute, 
						isWeekday, isWeekend, matchString);
			}
		} catch (Exception e) {
			AppLog.warnWithError("CalendarProvider", "getConfig", e);
		} finally {
			if(cursor != null)
				cursor.close();
		}

		return config;
	}	

	public final List getCalendars(long... profileIds)
	{
		// Column names and the visibility filter differ between the legacy provider and
		// CalendarContract, but both put id, name and account at positions 0 to 2, which the loop
		// below reads by index.
		String[] projection = sdkVersion < 14 ? new String[] { "_id", "displayName", "_sync_account" } : new String[] { "_id", "calendar_displayName", "account_name" };
		Uri calendars = sdkVersion < 14 ? Uri.parse("content://com.android.calendar/calendars") : CalendarContract.Calendars.CONTENT_URI;
		String selection = sdkVersion < 14 ? "selected = 1" : "visible = 1";

		// Ids linked to any of the given profiles; an id linked to several profiles may appear
		// more than once, which is harmless because the list is only searched.
		List linked = new ArrayList();
		for(long profileId : profileIds)
			linked.addAll(getCalendarIds(profileId));
		
		List list = new ArrayList();

		Cursor cursor = null;
		try {
			ContentResolver cr = context.getContentResolver();
			cursor = cr.query(calendars, projection, selection, null, null);
			
			if(cursor != null)
			{
				while(cursor.moveToNext())
				{
					long id = cursor.getLong(0);
					String name = cursor.getString(1);
					String account = cursor.getString(2);

					// With no profile ids every visible calendar is returned, otherwise only those
					// linked to at least one given profile; contains works because the long id is
					// boxed to Long and compared by value.
					if(profileIds.length == 0 || linked.contains(id))
						list.add(new CalendarInfo(this, id, name, account));
				}
			}
		} catch(Exception e) {
			AppLog.warnWithError("CalendarProvider", "Reading calendars", e);
		} finally {
			if(cursor != null)
				cursor.close();
		}

		return list;
	}
	
	/**
	 * Adds one calendar_list row per call without checking whether the pair is already linked.
	 */
	public final void linkCalendar(long profileId, long calendarId)
	{
		final String TableName = "calendar_list";
		ContentValues values = new ContentValues();
		values.put("profileId", profileId);
		values.put("calendarId", calendarId);
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.insert(TableName, null, values);
	}

	public final void unlinkCalendar(long profileId, long calendarId)
	{
		final String TableName = "calendar_list";
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		// Deletes every row for the pair; a count other than one, such as zero for a pair never
		// linked or two for a pair inserted twice, is only logged.
		int rows = db.delete(TableName, "profileId = ? and calendarId = ?", 
						new String[] { Long.toString(profileId), Long.toString(calendarId) });
		
		if(rows != 1)
			AppLog.warn("CalendarProvider", "Unlinked calendars != 1 for profile: " + profileId + " -> " + calendarId);
	}

	/**
	 * True when calendar_list holds at least one row for any profile; a failed query yields false.
	 */
	public final boolean isAnyCalendarLinked()
	{
		final String TableName = "calendar_list";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean isLinked = false;
				
		try {
			db = DatabaseHelper.getInstance().getWritableDatabase();
			cursor = db.rawQuery("SELECT * FROM " + TableName + " LIMIT 1", null);
			if(cursor != null && cursor.moveToFirst())
				isLinked = true;
		} catch (Exception e) {
			AppLog.warnWithError("CalendarProvider", "isAnyCalendarLinked", e);
		} finally {
			if(cursor != null)
				cursor.close();
		}

		return isLinked;
	}

	/**
	 * Maps each linked calendar id to its profile's keyword list. With no profile ids the join
	 * covers every linked calendar; if a calendar is linked to several of the profiles, the row
	 * read last decides its list.
	 */
	private Map getSearchKeywords(long... profileIds)
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;

		Map matchers = new HashMap();
		try {
			StringBuilder query = new StringBuilder("select calendarId, keyword FROM calendar_list, calendar_config WHERE calendar_list.profileId = calendar_config.profileId");
			
			final String[] params;
			// One placeholder and one string argument per profile id, in the same order.
			if(profileIds.length > 0)
			{
				query.append(" AND calendar_list.profileId IN (").append(CommonUtils.placeholders(profileIds.length)).append(")");
				params = new String[profileIds.length];
				for(int i = 0; i < profileIds.length; i++)
					params[i] = Long.toString(profileIds[i]);
			}
			else
			{
				params = null;
			}
			
			db = DatabaseHelper.getInstance().getWritableDatabase();
			cursor = db.rawQuery(query.toString(), params);

			while( cursor.moveToNext())
			{
				Long calendarId = cursor.getLong(0);
				String keywordsConcatenated = cursor.getString(1);
				List keywords;
				if(keywordsConcatenated == null)
					keywords = new ArrayList();
				else
				{
					// Trimming first keeps leading or trailing newlines from producing empty
					// keywords; text made of work, two newlines, meeting and a trailing newline
					// becomes [work, meeting].
					String[] s = keywordsConcatenated.trim().split("\n+");
					// Blank or whitespace-only text splits into one empty string; it becomes an
					// empty list, which getScheduledEvents treats as matching every event of that
					// calendar.
					if(s.length == 1 && TextUtils.isEmpty(s[0]))
						s = new String[0];
					
					keywords = Arrays.asList(s);
				}
				matchers.put(calendarId, keywords);
			}
		} catch(Exception e) {
			AppLog.warnWithError("CalendarProvider", "getSearchKeywords", e);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		
		return matchers;
	}
	
	/**
	 * Returns the calendar ids linked to one profile as a set, so duplicate rows collapse; the set
	 * is empty when none are linked or the query fails.
	 */
	public final Collection getCalendarIds(long profileId)
	{
		final String TableName = "calendar_list";
		SQLiteDatabase db = null;
		Cursor cursor = null;

		Set calendarIds = new HashSet();
		try {
			db = DatabaseHelper.getInstance().getWritableDatabase();
			cursor = db.query(TableName, 
							new String[] { "calendarId" },
							"profileId = ?", 
							new String[] { Long.toString(profileId) }, 
							null, 
							null, 
							null );
			
			while(cursor.moveToNext())
				calendarIds.add(cursor.getLong(0));
			
		} catch (Exception e) {
			AppLog.warnWithError("CalendarProvider", "getCalendarIds", e);
		} finally {
			if(cursor != null)
				cursor.close();
		}

		return calendarIds;
	}
	
	/**
	 * True only when an instance with this id lies in the queried window around the given times;
	 * any failure yields false.
	 */
	public final boolean eventExists(long instanceId, long startTime, long endTime)
	{
		boolean result = false;

		// before API 14 the legacy calendar provider URI is used
		Uri.Builder builder;
		if (sdkVersion < 14)
			builder = Uri.parse("content://com.android.calendar/instances/when").buildUpon();
		else
			builder = CalendarContract.Instances.CONTENT_URI.buildUpon();

		// widen the queried range by one minute on each side
		ContentUris.appendId(builder, startTime - 60*1000L);
		// For an instance from 10:00 to 11:00 the queried window is 09:59 to 11:01.
		ContentUris.appendId(builder, endTime + 60*1000L);

		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = cr.query(builder.build(), new String[] { "_id" }, "Instances._id = ?", new String[] { Long.toString(instanceId) }, null);
			result = cursor != null ? cursor.getCount() > 0 : false;

			if(GlobalContext.getAppState().isDebug)
			{
				cursor.moveToFirst();
				AppLog.debug("CalendarProvider", "uri: " + builder.toString());
				android.support.v4.app.f.a("CalendarProvider", cursor);
			}
		} catch (Exception e) {
			AppLog.warnWithError("CalendarProvider", "eventExists", e);
			result = false;
		} finally {
			if(cursor != null)
			{
				AppLog.debug("CalendarProvider", "cursor count: " + cursor.getCount());
				cursor.close();
			}
		}
		
		return result;
	}

	/**
	 * Returns instances from the profile's linked calendars that begin and end inside the window
	 * and pass the keyword rule, sorted by begin then end. A positive limit caps the rows the
	 * provider returns before keyword filtering, so fewer than limit events may come back even
	 * when more match.
	 */
	private List getScheduledEvents(long profileId, long startTime, long endTime, int limit)
	{
		AppLog.debug("CalendarProvider", "getScheduledEvents profile: " + profileId + " @ " + startTime + " / " + endTime);
		List events = new ArrayList();

		Map calendars = getSearchKeywords(profileId);
		if(calendars.isEmpty())
		{
			// no calendars configured to query
			AppLog.debug("CalendarProvider", "No calendars to query");
		}
		else
		{
			final String[] projection;
			if (sdkVersion < 14)
				projection = new String[] { "title", "description", "displayName", "begin", "end" };
			else
				projection = new String[] { "title", "description", "calendar_displayName", "begin", "end" };
	
			// before API 14 the legacy calendar provider URI is used
			Uri.Builder builder;
			if (sdkVersion < 14)
				builder = Uri.parse("content://com.android.calendar/instances/when").buildUpon();
			else
				builder = CalendarContract.Instances.CONTENT_URI.buildUpon();

			StringBuilder sortOrder = new StringBuilder();
			// The query call takes no limit argument, so a positive limit is appended to the sort
			// order string.
			sortOrder.append(projection[3]).append(", ").append(projection[4]).append(" ASC");
			if(limit > 0)
				sortOrder.append(" LIMIT ").append(limit);
			
			// The instances URI carries the window as two path segments, begin then end, in
			// milliseconds.
			ContentUris.appendId(builder, startTime);
			ContentUris.appendId(builder, endTime);
	
			Uri uri = builder.build();
			
			// Arguments must follow the placeholder order of the selection: every calendar id
			// first, then start, then end; for calendars 4 and 7 the arguments are 4, 7, start,
			// end against two id placeholders, begin >= ? and end <= ?.
			List args = new ArrayList();
			for(Long l : (Set<Long>) calendars.keySet())
				args.add(Long.toString(l));

			args.add(Long.toString(startTime));
			args.add(Long.toString(endTime));
			
			StringBuilder selection = new StringBuilder();
			selection.append("calendar_id in (");
			selection.append(
				CommonUtils.placeholders(calendars.size())
			);
			selection.append(") AND ").append(projection[3]).append(" >= ?");
			selection.append(" AND ").append(projection[4]).append(" <= ?");
			
			ContentResolver cr = context.getContentResolver();
			Cursor cursor = null;
			try {
				// A null projection returns all columns, which lets the loop also read _id and
				// calendar_id by name.
				cursor = cr.query(uri, null, selection.toString(), (String[]) args.toArray(new String[] { }), sortOrder.toString());
	
				while(cursor.moveToNext()) {
					String title = cursor.getString(cursor.getColumnIndex(projection[0]));
					String description = cursor.getString(cursor.getColumnIndex(projection[1]));
					long start = cursor.getLong(cursor.getColumnIndex(projection[3]));
					long end = cursor.getLong(cursor.getColumnIndex(projection[4]));
					long eventId = cursor.getLong(cursor.getColumnIndex("_id"));
					long calendarId = cursor.getLong(cursor.getColumnIndex("calendar_id"));
					String calendarName = cursor.getString(cursor.getColumnIndex(projection[2]));
					
					// Drops rows whose begin falls outside the requested window, should the
					// provider return any.
					if(start < startTime || start > endTime)
					{
						AppLog.debug("CalendarProvider", "NOT including");
						continue;
					}
	
					// check for matches
					boolean isIncluded = false;
					// The selection only admits calendars that are keys of this map; the long id
					// is boxed to Long for the lookup.
					List keywords = (List) calendars.get(calendarId);
					if(!keywords.isEmpty())
					{
						// Title, then description, then calendar name are tried; the first field
						// containing a keyword includes the event.
						if(!TextUtils.isEmpty(title) && containsKeyword(title, keywords))
							isIncluded = true;
						else if(!TextUtils.isEmpty(description) && containsKeyword(description, keywords))
							isIncluded = true;
						else if(!TextUtils.isEmpty(calendarName) && containsKeyword(calendarName, keywords))
							isIncluded = true;
					}
					else
					{
						// an empty keyword list includes every event of the calendar
						isIncluded = true;
					}
						
					if(isIncluded)
					{
						AppLog.debug("CalendarProvider", "including");
						events.add(
							new CalendarEvent(this, eventId, profileId, title, calendarName, start, end)
						);
					}
					else
						AppLog.debug("CalendarProvider", "NOT including");
				}
			} catch(Exception e) {
				AppLog.warnWithError("CalendarProvider", "Getting calendar events", e);
			} finally {
				if(cursor != null)
					cursor.close();
			}
		}
		
		return events;
	}

	/**
	 * Case-insensitive substring test using the default locale; an empty keyword matches any
	 * non-empty text.
	 */
	private static boolean containsKeyword(String haystack, List keywords)
	{
		if(!TextUtils.isEmpty(haystack))
		{
			final Locale locale = Locale.getDefault();
			haystack = haystack.toLowerCase(locale);
			for(Object keywordO : keywords)
			{
				String keyword = (String) keywordO;
				if(haystack.contains(
						keyword.toLowerCase(locale)
				))
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Looks one week ahead from now and asks for at most three events, a cap applied before
	 * keyword filtering.
	 */
	public final List getUpcomingEvents(long profileId) {
		final Calendar cal = Calendar.getInstance();
		long begin = cal.getTimeInMillis();
		cal.add(Calendar.WEEK_OF_YEAR, 1);
		long end = cal.getTimeInMillis();
		
		List events = getScheduledEvents(profileId, begin, end, 3);
		return events;
	}
	
	public final ScheduledEvent getSoonestEventDuring(long when, Collection profileIds)
	{
		// 12 hours in milliseconds, 43,200,000, which fits in an int.
		final long half = 1000 * 60 * 60 * 12; // 12 hours
		
		AppLog.debug("CalendarProvider", "getSoonestEventDuring");
		// start holds the later bound and end the earlier one, so the window passed below runs
		// from end to start; for when at 12:00 that is 00:00 to 24:00.
		long start = when + half;
		long end = when - half;
		
		// A TreeSet orders candidates from all profiles by CalendarEvent's own ordering and drops
		// events that compare equal.
		Set events = new TreeSet();
		for(Iterator i = profileIds.iterator(); i.hasNext();)
		{
			long profileId = ((Long) i.next()).longValue();
			List profileEvents = getScheduledEvents(profileId, end, start, 0);
			for(Iterator evtI = profileEvents.iterator(); evtI.hasNext(); )
			{
				final CalendarEvent event = (CalendarEvent) evtI.next();
				AppLog.debug("CalendarProvider", "found : " + event);
				// Keeps events that began at or before when and end after it; as only events lying
				// wholly in the window are returned, an event from 11:00 to 13:00 qualifies at
				// 12:00, but one ending at 02:00 the next day does not.
				if(event.startTime <= when && event.endTime > when)
				{
					AppLog.debug("CalendarProvider", "crosses the present, including");
					events.add(event);
				}
			}
		}
		
		if(!events.isEmpty())
		{
			for(Iterator i = events.iterator(); i.hasNext();)
			{
				CalendarEvent soonestEvent = (CalendarEvent) i.next();
				
				// Returns the first event, in set order, for which no profile run is recorded
				// between end and start. The event's uri, under which its runs are recorded, is the key.
				ScheduledEvent scheduled = ScheduledEvent.fromCalendarEvent(soonestEvent);
				if(!ProfileProvider.wasProfileRunBetween(scheduled.uri, end, start))
				{
					AppLog.debug("CalendarProvider", "getSoonestEventDuring: no profile run yet for event " + soonestEvent);
					return scheduled;
				}
			}
			// Every candidate already has a recorded run in the window, so nothing is returned.
			return null;
		}
		else
			AppLog.debug("CalendarProvider", "getSoonestEventDuring: no events!");
		
		return null;
	}
	
	/**
	 * Takes the first event of each profile within start to end and returns the one with the
	 * earliest start as a ScheduledEvent, or null when no profile has one; on equal starts the
	 * profile iterated first wins, because the comparison is strict.
	 */
	public final ScheduledEvent getSoonestEvent(long start, long end, Collection profiles)
	{
		AppLog.verbose("CalendarProvider", "getSoonestEvent starting at " + (new Date(start)).toString());
		CalendarEvent soonestEvent = null;
		for(Iterator i = profiles.iterator(); i.hasNext(); )
		{
			final long profileId = ((Long) i.next()).longValue();
			List events = getScheduledEvents(profileId, start, end, 1);
			if(!events.isEmpty())
			{
				CalendarEvent event = (CalendarEvent) events.get(0);
				AppLog.verbose("CalendarProvider", "event starts at " + (new Date(event.startTime)).toString());

				// An event starting before the requested start is skipped rather than chosen.
				if(event.startTime < start)
				{
					AppLog.warn("CalendarProvider", "WTF, requested events before " + start + ", but got " + event.startTime);
					continue;
				}

				if(soonestEvent == null || soonestEvent.startTime > event.startTime)
					soonestEvent = event;
			}
		}
		
		ScheduledEvent result;
		if(soonestEvent != null)
		{
			AppLog.verbose("CalendarProvider", "soonest starts at " + (new Date(soonestEvent.startTime)).toString() + ": " + soonestEvent);
			result = ScheduledEvent.fromCalendarEvent(soonestEvent);
		}
		else
			result = null;

		return result;
	}
}
