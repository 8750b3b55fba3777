package com.oblatia.rp1.scheduling;

import static org.junit.Assert.assertEquals;

import com.oblatia.rp1.core.schedule.RecurringSchedule;
import com.oblatia.rp1.core.schedule.ScheduledEvent;
import com.oblatia.rp1.core.schedule.Weekday;

import java.util.Calendar;

import org.junit.Test;

/** A schedule across midnight counts as running after midnight, from its start the evening before. */
public class OvernightScheduleTest extends SchedulingTestBase {

	@Test
	public void aScheduleAcrossMidnightRunsAfterMidnight() throws Exception {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DATE, 1);
		at.set(Calendar.HOUR_OF_DAY, 0);
		at.set(Calendar.MINUTE, 30);
		// only on the day before: at 00:30 its run from 23:00 is still on
		Weekday day = Weekday.fromCalendarDay(at.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? Calendar.SATURDAY : at.get(Calendar.DAY_OF_WEEK) - 1);
		RecurringSchedule.create(profile.getId(), 23 * 3600000L, 3600000L, day);

		ScheduledEvent running = RecurringSchedule.firstDuring(at.getTimeInMillis());
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(running.profile.startTime);
		at.add(Calendar.DATE, -1);
		assertEquals(at.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
		assertEquals(23, start.get(Calendar.HOUR_OF_DAY));
	}
}
