package com.oblatia.rp1.insights;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;

import com.oblatia.rp1.core.db.DatabaseHelper;
import com.oblatia.rp1.core.receiver.MidnightReceiver;

import java.util.Calendar;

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
			Insights.log("devStart", hour.getTimeInMillis() + i * 60000L, "NDEVSTART", "period", 0);
		}
		hour.set(Calendar.HOUR_OF_DAY, 12);
		for (int i = 0; i < 6; i++) {
			Insights.log("appStart", hour.getTimeInMillis() + i * 60000L, "NAPPSTART", "packgName", "org.example.game", "blocked", 0);
		}

		app.sendBroadcast(new Intent(app, MidnightReceiver.class));
		Insights.idle();

		assertEquals(93, DatabaseUtils.longForQuery(DatabaseHelper.getInstance().getReadableDatabase(),
				"SELECT score FROM scores ORDER BY time DESC LIMIT 1", null));
	}
}
