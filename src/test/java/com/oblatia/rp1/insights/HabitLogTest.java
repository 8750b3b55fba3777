/*
 * Checks that HabitLogger.startLogging, run after a process died during a device session, closes
 * that session and opens a new one, and that a later screen-off ends the new one. The test builds
 * the leftover state by hand: a devStart event, the log_events_state preferences pointing at it,
 * and an ALIVE file whose modified time marks the last sign of life. Results are read through
 * Insights.count, which polls while the logger writes.
 */
package com.oblatia.rp1.insights;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.oblatia.rp1.core.habitlog.HabitLogger;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HabitLogTest {

	@Test
	public void sessionLeftOpenIsClosedAtStartAndScreenOffEndsTheNewOne() throws Exception {
		Application app = Insights.freshApp();
		Insights.enter(app);
		// the process died during a device session: its start and state were written, the alive
		// beacon last beat a minute later
		long start = (System.currentTimeMillis() - 600000L) / 1000 * 1000;
		long id = Insights.log("devStart", start, "NDEVSTART", "period", 0);
		app.getSharedPreferences("log_events_state", Context.MODE_PRIVATE).edit()
				.putLong("devStartTime", start).putLong("devStartId", id).commit();
		File beacon = new File(app.getFilesDir(), "ALIVE");
		beacon.createNewFile();
		// The beacon is at start + 60000; start is a whole number of seconds, so this time is too.
		beacon.setLastModified(start + 60000L);

		HabitLogger.startLogging();
		// The closing row is expected one millisecond past the beacon, at start + 60001, with
		// period 60: 60001 ms after the start, counted as whole seconds.
		assertEquals(1, Insights.count(1, "SELECT count(*) FROM NDEVEND NATURAL JOIN NEVENT WHERE period = 60 AND time = ?",
				Long.toString(start + 60001L)));
		// Two rows: the devStart logged above and the session that startLogging opens.
		assertEquals(2, Insights.count(2, "SELECT count(*) FROM NDEVSTART"));

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Idling the main looper delivers the broadcast to the logger's receiver.
		shadowOf(Looper.getMainLooper()).idle();
		// The second end row belongs to the session opened at start-up.
		assertEquals(2, Insights.count(2, "SELECT count(*) FROM NDEVEND"));
	}
}
