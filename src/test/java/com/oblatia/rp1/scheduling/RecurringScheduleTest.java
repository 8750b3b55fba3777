/*
 * Drives SchedulingActivity's editor dialog to create recurring schedules. It checks the rows in
 * recurring_schedules, the list adapter, and the alarms that ProfileScheduler sets for them. The
 * first test covers a schedule starting two hours from now: its start alarm, the refusal of an
 * overlapping schedule, firing start and stop, the 12-hour label for a schedule at noon or
 * midnight, and deleting one schedule while keeping the other's alarms. The second test covers a
 * schedule for today only whose start has passed. After each UI action the main looper is idled,
 * so clicks and dialogs take effect before the next call to dialog().
 */
package com.oblatia.rp1.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.db.DatabaseHelper;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.calendar.ScheduledNotificationReceiver;
import com.oblatia.rp1.core.schedule.RecurringSchedule;
import com.oblatia.rp1.core.schedule.ScheduledEvent;
import com.oblatia.rp1.core.schedule.ScheduledProfileReceiver;
import com.oblatia.rp1.view.main.SchedulingActivity;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

public class RecurringScheduleTest extends SchedulingTestBase {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns whichever dialog was shown last, so callers must call it right after the action that
	 * opened the dialog they want.
	 */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Opens the editor with the add button, sets start and end and ticks the given days (every day if none), then saves. */
	private static AlertDialog addSchedule(SchedulingActivity activity, int startHour, int endHour, int... days) {
		activity.findViewById(R.id.add_schedule_button).performClick();
		idle();
		AlertDialog editor = dialog();
		((TimePicker) editor.findViewById(R.id.startTimePicker)).setCurrentHour(startHour);
		((TimePicker) editor.findViewById(R.id.startTimePicker)).setCurrentMinute(0);
		((TimePicker) editor.findViewById(R.id.endTimePicker)).setCurrentHour(endHour);
		((TimePicker) editor.findViewById(R.id.endTimePicker)).setCurrentMinute(0);
		// When no days are given, all seven day toggles are ticked.
		for (int id : days.length > 0 ? days : new int[] { R.id.day_mo, R.id.day_tu, R.id.day_we, R.id.day_th, R.id.day_fr, R.id.day_sa, R.id.day_su }) {
			((ToggleButton) editor.findViewById(id)).setChecked(true);
		}
		editor.findViewById(R.id.schedule_save_button).performClick();
		idle();
		// Returns the editor so a caller can check whether saving closed it.
		return editor;
	}

	/**
	 * Counts stored schedules directly in the database, separately from what the list shows.
	 */
	private static long rows() {
		return android.database.DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance().getReadableDatabase(), "recurring_schedules");
	}

	@Test
	public void schedulesStartAndStopTheProfileAndRefuseConflicts() throws Exception {
		SchedulingActivity activity = Robolectric.buildActivity(SchedulingActivity.class).setup().get();
		idle();
		// Setup shows a dialog first; its positive button is pressed to get past it before the add
		// button is used.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// Two hours ahead, wrapped into 0-23; at 23:xx, for example, startHour is 1. The end is
		// one hour later, wrapped the same way.
		int startHour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
		AlertDialog editor = addSchedule(activity, startHour, (startHour + 1) % 24);
		assertFalse(editor.isShowing());
		assertEquals(1, rows());
		ListView list = (ListView) activity.findViewById(R.id.schedules_list);
		assertEquals(1, list.getAdapter().getCount());

		// the start alarm is set for the next start of the schedule
		ShadowAlarmManager.ScheduledAlarm start = alarmsFor(ScheduledProfileReceiver.class).get(0);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(start.triggerAtTime);
		assertEquals(startHour, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));

		// an overlapping schedule asks first and is not saved
		addSchedule(activity, startHour, (startHour + 2) % 24);
		// The conflict dialog is now the latest dialog, and nothing has been stored while it is
		// open.
		assertEquals(activity.getString(R.string.rs_conflict_dialog_title), shadowOf(dialog()).getTitle().toString());
		assertEquals(1, rows());
		// Declines the conflict, then dismisses whatever dialog is latest, so the next add starts
		// from the activity.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		dialog().dismiss();

		// the alarm starts the profile, and its stop alarm ends it
		fire(start);
		assertTrue(ProfileProvider.hasActiveProfile());
		// The stop alarm is polled for, up to 200 times at 20 ms apart (about four seconds), until
		// an alarm's intent action is offtime.profile.stop.
		ShadowAlarmManager.ScheduledAlarm stop = null;
		for (int i = 0; i < 200 && stop == null; i++) {
			Thread.sleep(20);
			for (ShadowAlarmManager.ScheduledAlarm a : alarmsFor(ScheduledProfileReceiver.class)) {
				if (shadowOf(a.operation).getSavedIntent().getAction().equals("offtime.profile.stop")) stop = a;
			}
		}
		assertNotNull(stop);
		fire(stop);
		assertFalse(ProfileProvider.hasActiveProfile());

		// a schedule at noon (at midnight when the first is near noon) reads 12 on the 12-hour clock
		int twelve = startHour >= 10 && startHour <= 13 ? 0 : 12;
		addSchedule(activity, twelve, twelve + 1);
		// The new schedule appears at index 1, after the first schedule.
		assertEquals(twelve == 0 ? "12:00 AM" : "12:00 PM", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.start_time)).getText().toString());

		// tapping the row opens it again; delete removes it and its alarms, and plans the other one
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 shows the name of the profile the schedule runs.
		assertEquals(profile.getName(), ((TextView) row.findViewById(R.id.profile_name)).getText().toString());
		row.performClick();
		idle();
		dialog().findViewById(R.id.schedule_delete_button).performClick();
		idle();
		// Deleting row 0 leaves one row in both the table and the adapter.
		assertEquals(1, rows());
		assertEquals(1, list.getAdapter().getCount());
		// The remaining schedule's recurring URI must appear on every alarm that survives the
		// deletion.
		String remaining = ScheduledEvent.recurringUri((RecurringSchedule) list.getAdapter().getItem(0)).toString();
		List<ShadowAlarmManager.ScheduledAlarm> planned = alarmsFor(ScheduledNotificationReceiver.class);
		planned.addAll(alarmsFor(ScheduledProfileReceiver.class));
		// With stop alarms removed, only the warning and the start alarm for the remaining
		// schedule should be left, two in all.
		planned.removeIf(a -> shadowOf(a.operation).getSavedIntent().getAction().equals("offtime.profile.stop"));
		assertEquals(2, planned.size());
		for (ShadowAlarmManager.ScheduledAlarm a : planned) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			// The event JSON is read from the event extra when present and from data otherwise;
			// either way, the parsed event's uri must match the remaining schedule's.
			assertEquals(remaining, ScheduledEvent.fromJsonString(i.hasExtra("event") ? i.getStringExtra("event") : i.getStringExtra("data")).uri.toString());
		}
	}

	@Test
	public void aScheduleForTodayOnlyWhoseStartHasPassedStartsNextWeek() throws Exception {
		SchedulingActivity activity = Robolectric.buildActivity(SchedulingActivity.class).setup().get();
		idle();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// today's weekday only, from midnight to one: today's start has always passed
		Calendar today = Calendar.getInstance();
		// Indexed by Calendar.DAY_OF_WEEK - 1 because SUNDAY is 1. For example, Tuesday (3) picks
		// index 2, R.id.day_tu.
		int[] byCalendarDay = { R.id.day_su, R.id.day_mo, R.id.day_tu, R.id.day_we, R.id.day_th, R.id.day_fr, R.id.day_sa };
		addSchedule(activity, 0, 1, byCalendarDay[today.get(Calendar.DAY_OF_WEEK) - 1]);
		assertEquals(1, rows());

		List<ShadowAlarmManager.ScheduledAlarm> starts = alarmsFor(ScheduledProfileReceiver.class);
		assertEquals("start alarms", 1, starts.size());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(starts.get(0).triggerAtTime);
		// Seven days after today gives the expected date of the one start alarm, at 00:00.
		today.add(Calendar.DATE, 7);
		assertEquals(today.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
		assertEquals(0, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
	}
}
