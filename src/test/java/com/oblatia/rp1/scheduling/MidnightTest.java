/*
 * Sets the daily midnight alarm, checks when it first fires and how often it repeats, then fires
 * it. The effects checked are a ReportingService start with the report.send action, the cleared
 * ignored flag for daily goals, rows in the scores table, and notification 40, which opens the
 * MyDay screen. The Daily ignored flag and Insights access are set beforehand so that their reset,
 * and the insights notification, can be observed.
 */
package com.oblatia.rp1.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;

import com.oblatia.rp1.core.access.AccessFeature;
import com.oblatia.rp1.core.access.AccessStore;
import com.oblatia.rp1.core.db.DatabaseHelper;
import com.oblatia.rp1.core.goals.Goal;
import com.oblatia.rp1.core.goals.GoalType;
import com.oblatia.rp1.core.receiver.MidnightReceiver;
import com.oblatia.rp1.core.sendToServer.ReportingService;
import com.oblatia.rp1.core.util.CommonUtils;

import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class MidnightTest extends SchedulingTestBase {

	@Test
	public void dailyAlarmSendsReportsClearsDailyGoalsAndScores() throws Exception {
		Goal.setIgnored(GoalType.Daily, true);
		new AccessStore(app).setFeatureAccessed(AccessFeature.Insights, true);
		// Clears services started during setup, so the next started service read below is the one
		// the alarm caused.
		shadowOf(app).clearStartedServices();
		MidnightReceiver.setMidnightAlarm(app);

		ShadowAlarmManager.ScheduledAlarm midnight = alarmsFor(MidnightReceiver.class).get(0);
		// The first trigger is today's CommonUtils.endOfDay, and the alarm repeats every 24 *
		// 3600000 ms, one day.
		assertEquals(CommonUtils.endOfDay(new Date()).getTime(), midnight.triggerAtTime);
		assertEquals(24 * 3600000L, midnight.interval);
		fire(midnight);

		Intent send = shadowOf(app).getNextStartedService();
		assertEquals(ReportingService.class.getName(), send.getComponent().getClassName());
		assertEquals("report.send", send.getAction());
		assertFalse(Goal.isIgnored(GoalType.Daily));
		assertTrue(DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance().getReadableDatabase(), "scores") > 0);
		// yesterday's insights notification, which opens the insights screen
		Notification insights = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(40);
		assertEquals("screen:MyDay", shadowOf(insights.contentIntent).getSavedIntent().getDataString());
	}
}
