/*
 * Handles a daily alarm at the end of the day: clears daily goals, recomputes scores, reports
 * yesterday's score to analytics and forces the insights notification. setMidnightAlarm schedules
 * the repeating broadcast that drives onReceive.
 */
package com.oblatia.rp1.core.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.goals.Goal;
import com.oblatia.rp1.core.goals.GoalType;
import com.oblatia.rp1.core.notification.AppNotifier;
import com.oblatia.rp1.core.facts.ScoreCalculator;
import com.oblatia.rp1.core.facts2.FactManager;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Resets goal status every midnight
 */
public class MidnightReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.info("MidnightReceiver", "Midnight!");

		Calendar calendar = Calendar.getInstance();
		// The score reported is for the calendar date one day before the moment the broadcast is
		// handled.
		calendar.add(Calendar.DATE, -1);
		Date yesterday = calendar.getTime();

		android.support.v4.app.f.b(context);
		Goal.clearGoals(new GoalType[]{GoalType.Daily});
		ScoreCalculator.updateScores();

		// log midnight value to analytics
		Analytics analytics = Analytics.getInstance();
		// The US locale keeps the label's digits and day.month.year layout fixed whatever the
		// device locale.
		String label = new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(yesterday);
		analytics.trackEvent("score", label, Integer.valueOf(FactManager.getInstance(context).scoreForDate(yesterday)));

		AppNotifier.getInstance(context).forceInsightsNotification();
	}

	public static void setMidnightAlarm(Context context) {
		AppLog.debug("MidnightReceiver", "setMidnightAlarm");

		Intent midnightIntent = new Intent(context, MidnightReceiver.class);
		// Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on each call, so
		// calling this again replaces the earlier alarm rather than adding a second.
		PendingIntent midnightPending = PendingIntent.getBroadcast(context, 0, midnightIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager scheduleManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		long now = System.currentTimeMillis();
		Date end = CommonUtils.endOfDay(new Date());

		// alarmAt is the end of today from CommonUtils.endOfDay; with RTC a sleeping device gets
		// the alarm when it next wakes, and it then repeats every INTERVAL_DAY.
		long alarmAt = end.getTime();
		AppLog.info("MidnightReceiver", "Mightnight alarm will fire at " + alarmAt + " (now: " + now + ")");

		// start midnight timer
		// - repeat every 24h
		// - fire at midnight time today..
		// use RTC here
		scheduleManager.setRepeating(AlarmManager.RTC, alarmAt, android.app.AlarmManager.INTERVAL_DAY, midnightPending);
	}
}
