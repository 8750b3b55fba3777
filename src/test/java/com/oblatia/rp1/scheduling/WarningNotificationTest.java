/*
 * Checks the warning that ScheduledNotificationReceiver shows before a scheduled start: its alarm
 * time relative to the start alarm, and the text of notification 20. The second test first stores
 * a knob start whose start and end have both passed. It then checks that scheduling still picks
 * the recurring schedule, and that once the schedule is moved and saved, the warning text shows
 * the start time of the replanned alarm.
 */
package com.oblatia.rp1.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.oblatia.rp1.core.calendar.ScheduledNotificationReceiver;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.schedule.ProfileScheduler;
import com.oblatia.rp1.core.schedule.RecurringSchedule;
import com.oblatia.rp1.core.schedule.ScheduledProfile;
import com.oblatia.rp1.core.schedule.ScheduledProfileReceiver;
import com.oblatia.rp1.core.schedule.Weekday;
import com.oblatia.rp1.core.util.CommonUtils;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class WarningNotificationTest extends SchedulingTestBase {

	@Test
	public void warnsTenMinutesBeforeAScheduledStart() throws Exception {
		long hour = 3600000L;
		// Takes the hour two hours from now, wrapped past midnight, and multiplies it by 3600000
		// to get milliseconds since midnight. At 22:15, for example, this gives 0, and the end
		// (startOfDay + hour) % 24h is 3600000.
		long startOfDay = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24 * hour;
		RecurringSchedule.create(profile.getId(), startOfDay, (startOfDay + hour) % (24 * hour), Weekday.values());
		ProfileScheduler.getInstance(app).scheduleNextIncoming();

		ShadowAlarmManager.ScheduledAlarm start = alarmsFor(ScheduledProfileReceiver.class).get(0);
		ShadowAlarmManager.ScheduledAlarm warning = alarmsFor(ScheduledNotificationReceiver.class).get(0);
		// The warning fires 10 * 60000 ms, ten minutes, before the start.
		assertEquals(start.triggerAtTime - 10 * 60000L, warning.triggerAtTime);

		fire(warning);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(20);
		// The text begins with the profile name in single quotes.
		assertTrue(shadowOf(shown).getContentText().toString().startsWith("'" + profile.getName() + "'"));
	}

	@Test
	public void aChangedScheduleIsPlannedPastAnEndedKnobStartAndWarnsWithItsNewTime() throws Exception {
		long hour = 3600000L, day = 24 * hour, now = System.currentTimeMillis();
		// a later start set with the knob, whose time went by without its alarm (the phone was off)
		ProfileProvider.saveScheduledProfile(new ScheduledProfile(profile.getId(), now - 2 * hour, now - hour));
		long startOfDay = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24 * hour;
		RecurringSchedule schedule = RecurringSchedule.create(profile.getId(), startOfDay, (startOfDay + hour) % day, Weekday.values());
		ProfileScheduler.getInstance(app).scheduleNextIncoming();
		ShadowAlarmManager.ScheduledAlarm start = alarmsFor(ScheduledProfileReceiver.class).get(0);
		// The start alarm's data URI has the recurring scheme, which shows that the schedule was
		// planned, not the past knob start.
		assertEquals("recurring", shadowOf(start.operation).getSavedIntent().getData().getScheme());

		// the schedule is moved an hour on and saved, as the editor does, before its warning fires
		schedule.setStartTime((startOfDay + hour) % day).setEndTime((startOfDay + 2 * hour) % day).save();
		ProfileScheduler.getInstance(app).scheduleNextIncoming();
		// Reads the start alarm again after rescheduling, so the expected time is the new start.
		start = alarmsFor(ScheduledProfileReceiver.class).get(0);
		fire(alarmsFor(ScheduledNotificationReceiver.class).get(0));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String text = shadowOf(shadowOf(manager).getNotification(20)).getContentText().toString();
		String from = CommonUtils.formatTimeOfDay(start.triggerAtTime);
		// The text must contain the start as formatted by CommonUtils.formatTimeOfDay, followed by
		// " - "; the failure message prints both the time and the text.
		assertTrue("starts at " + from + ": " + text, text.contains(" " + from + " - "));
	}
}
