/*
 * Checks the nightly scoring that MidnightReceiver starts. The tests log device and app starts
 * with Insights.log, send the receiver an explicit broadcast, and wait with Insights.idle. They
 * then read the scores table. A day's score is 100 minus its points, and each hour counts for at
 * most 4 points. The first test covers one day. The second covers a gap of idle days and a fresh
 * today.
 */
package com.oblatia.rp1.insights;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;

import com.oblatia.rp1.core.db.DatabaseHelper;
import com.oblatia.rp1.core.facts2.FactManager;
import com.oblatia.rp1.core.receiver.MidnightReceiver;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

	@Test
	public void midnightScoresYesterdayFromItsBusyHours() throws Exception {
		Application app = Insights.freshApp();
		Calendar hour = Calendar.getInstance();
		hour.add(Calendar.DATE, -1);
		hour.set(Calendar.HOUR_OF_DAY, 10);
		hour.set(Calendar.MINUTE, 0);
		// 3 unlocks at ten, 6 app starts at noon: 3 + 4 points (at most 4 an hour)
		for (int i = 0; i < 3; i++) {
			// Three unlocks one minute apart, all within the 10 o'clock hour of yesterday.
			Insights.log("devStart", hour.getTimeInMillis() + i * 60000L, "NDEVSTART", "period", 0);
		}
		hour.set(Calendar.HOUR_OF_DAY, 12);
		for (int i = 0; i < 6; i++) {
			// Six app starts in the noon hour; only 4 of them count under the hourly cap.
			Insights.log("appStart", hour.getTimeInMillis() + i * 60000L, "NAPPSTART", "packgName", "org.example.game", "blocked", 0);
		}

		app.sendBroadcast(new Intent(app, MidnightReceiver.class));
		Insights.idle();

		// 3 points from ten o'clock plus 4 from noon give 7, so the score is 100 − 7 = 93.
		assertEquals(93, DatabaseUtils.longForQuery(DatabaseHelper.getInstance().getReadableDatabase(),
				"SELECT score FROM scores ORDER BY time DESC LIMIT 1", null));
	}

	@Test
	public void midnightKeepsAScoreInItsDaysSlotAcrossDaysWithoutUseAndTodayStartsAt100() throws Exception {
		Application app = Insights.freshApp();
		// 3 unlocks four days ago, 6 app starts yesterday, nothing in the two days between nor today
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -4);
		day.set(Calendar.HOUR_OF_DAY, 10);
		day.set(Calendar.MINUTE, 0);
		for (int i = 0; i < 3; i++) {
			Insights.log("devStart", day.getTimeInMillis() + i * 60000L, "NDEVSTART", "period", 0);
		}
		// Only scores written after this time are read, which leaves out anything older.
		long afterFirst = day.getTimeInMillis();
		// The first day's score is stored on the following day, so its slot is the date 24 hours
		// after 10:00 four days ago.
		String firstSlot = String.format(Locale.US, "%tF", day.getTimeInMillis() + 24 * 3600000L);
		// Three days later is yesterday, still at 10:00.
		day.add(Calendar.DATE, 3);
		for (int i = 0; i < 6; i++) {
			Insights.log("appStart", day.getTimeInMillis() + i * 60000L, "NAPPSTART", "packgName", "org.example.game", "blocked", 0);
		}
		// Yesterday's score lands in today's slot.
		String lastSlot = String.format(Locale.US, "%tF", System.currentTimeMillis());

		app.sendBroadcast(new Intent(app, MidnightReceiver.class));
		Insights.idle();

		// a day's score is kept at 1 am of the next day
		assertEquals(firstSlot + "=97," + lastSlot + "=96", DatabaseUtils.stringForQuery(DatabaseHelper.getInstance().getReadableDatabase(),
				"SELECT group_concat(day || '=' || score) FROM (SELECT date(time/1000, 'unixepoch', 'localtime') AS day, score"
						+ " FROM scores WHERE time > ? ORDER BY time)", new String[] { Long.toString(afterFirst) }));
		// Today has no events, so it has no points yet.
		assertEquals(100, FactManager.getInstance(app).scoreForDate(new Date()));
	}
}
