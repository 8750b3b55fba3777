/*
 * Checks the calendar path end to end. A provider standing for the device calendar feeds
 * CalendarListActivity and CalendarSettingActivity, a calendar is linked by tapping it and given
 * keywords, and ProfileScheduler then turns matching events into a start alarm and a warning
 * alarm. Tapping the calendar row again unlinks it and must remove both alarms; tapping once more
 * relinks it so that firing the start alarm can be checked to run the profile until the event
 * ends. The static begin is shared by the test and the provider, so it is set before the provider
 * is registered.
 */
package com.oblatia.rp1.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.calendar.ScheduledNotificationReceiver;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.schedule.ProfileScheduler;
import com.oblatia.rp1.core.schedule.ScheduledProfileReceiver;
import com.oblatia.rp1.view.calendar.CalendarListActivity;
import com.oblatia.rp1.view.calendar.CalendarSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CalendarAutoStartTest extends SchedulingTestBase {

	/**
	 * Event start time read by DeviceCalendar.query. It is static because Robolectric creates the
	 * provider itself, so the test cannot hand it a value.
	 */
	static long begin;

	/** The device's calendar: one calendar "Work" holding "Deep focus" in two hours and daily after. */
	public static class DeviceCalendar extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Answers by path alone. A path starting with /calendars gets the one-calendar table and
		 * every other query gets the event table; projection, selection, arguments and sort order
		 * are ignored.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (uri.getPath().startsWith("/calendars")) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "calendar_displayName", "account_name" });
				c.addRow(new Object[] { 1L, "Work", "me@example.com" });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "calendar_id", "title", "description", "calendar_displayName", "begin", "end" });
			// Thirty daily rows with ids 5 to 34, each one hour long. For example, the row for day
			// 1 starts at begin + 86400000.
			for (long day = 0; day < 30; day++) {
				long from = begin + day * 86400000L;
				c.addRow(new Object[] { 5L + day, 1L, "Deep focus", "", "Work", from, from + 3600000L });
			}
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void linkedCalendarEventMatchingTheKeywordStartsTheProfile() throws Exception {
		// Rounds now down to a whole minute and adds 120 minutes, so begin falls on a minute
		// boundary two hours ahead. For example, 10:37:25 gives 12:37:00. This lets the start
		// alarm be compared with begin exactly.
		begin = (System.currentTimeMillis() / 60000 + 120) * 60000;
		// Registers the provider under the calendar authority, so the app's calendar queries reach
		// DeviceCalendar.
		Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");

		CalendarListActivity list = Robolectric.buildActivity(CalendarListActivity.class).setup().get();
		ListView calendars = (ListView) list.findViewById(R.id.callistView);
		assertEquals("Work", ((TextView) calendars.getAdapter().getView(0, null, calendars).findViewById(R.id.calListItemCalendarLabel)).getText().toString());
		// This first tap links the Work calendar; the same tap further down unlinks it.
		calendars.performItemClick(calendars.getAdapter().getView(0, null, calendars), 0, 0);

		ActivityController<CalendarSettingActivity> settings = Robolectric.buildActivity(CalendarSettingActivity.class).setup();
		CalendarSettingActivity screen = settings.get();
		assertEquals("Work", ((TextView) screen.findViewById(R.id.calendarSetupSummaryLabel)).getText().toString());
		((EditText) screen.findViewById(R.id.calendarSetupKeywordsEdit)).setText("holiday\nfocus");
		screen.onClickRefreshListItems(null);
		ListView events = (ListView) screen.findViewById(R.id.caleventlistView);
		assertEquals("Deep focus", ((TextView) events.getAdapter().getView(0, null, events).findViewById(R.id.caleventListItemEventTitle)).getText().toString());
		// a refresh keeps the place that the list was scrolled to
		events.setSelection(6);
		shadowOf(Looper.getMainLooper()).idle();
		screen.onClickRefreshListItems(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, events.getFirstVisiblePosition());
		settings.pause();

		ProfileScheduler.getInstance(app).scheduleNextIncoming();
		// The start alarm fires at begin, and the warning fires 600000 ms, ten minutes, earlier.
		assertEquals(begin, alarmsFor(ScheduledProfileReceiver.class).get(0).triggerAtTime);
		assertEquals(begin - 600000L, alarmsFor(ScheduledNotificationReceiver.class).get(0).triggerAtTime);

		// unlinking the calendar takes its alarms away, the start and the warning
		calendars.performItemClick(calendars.getAdapter().getView(0, null, calendars), 0, 0);
		assertTrue(alarmsFor(ScheduledProfileReceiver.class).isEmpty());
		assertTrue(alarmsFor(ScheduledNotificationReceiver.class).isEmpty());

		// Relinks the calendar so that scheduling again finds the event.
		calendars.performItemClick(calendars.getAdapter().getView(0, null, calendars), 0, 0);
		ProfileScheduler.getInstance(app).scheduleNextIncoming();
		fire(alarmsFor(ScheduledProfileReceiver.class).get(0));
		assertTrue(ProfileProvider.hasActiveProfile());
		// The running profile ends with the event, 3600000 ms (one hour) after begin.
		assertEquals(begin + 3600000L, ProfileProvider.getActiveProfile().endTime);
	}
}
