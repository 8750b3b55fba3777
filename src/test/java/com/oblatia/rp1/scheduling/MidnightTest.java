package com.oblatia.rp1.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;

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
		shadowOf(app).clearStartedServices();
		MidnightReceiver.setMidnightAlarm(app);

		ShadowAlarmManager.ScheduledAlarm midnight = alarmsFor(MidnightReceiver.class).get(0);
		assertEquals(CommonUtils.endOfDay(new Date()).getTime(), midnight.triggerAtTime);
		assertEquals(24 * 3600000L, midnight.interval);
		fire(midnight);

		Intent send = shadowOf(app).getNextStartedService();
		assertEquals(ReportingService.class.getName(), send.getComponent().getClassName());
		assertEquals("report.send", send.getAction());
		assertFalse(Goal.isIgnored(GoalType.Daily));
		assertTrue(DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance().getReadableDatabase(), "scores") > 0);
	}
}
