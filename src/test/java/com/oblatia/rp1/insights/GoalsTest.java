/*
 * Tests the goals screen on fresh insights data, each test with its own SurveyServer, whose base
 * URL replaces the reporting server in preferences and which tearDown stops. One test sets a
 * five-minute session limit through the screen and waits for the goal notification after a longer
 * screen session. Another logs two app sessions and reads the daily progress. The last one pushes
 * usage through ReportingService to the server, then checks that the global average survives the
 * server going away.
 */
package com.oblatia.rp1.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.access.AccessFeature;
import com.oblatia.rp1.core.access.AccessStore;
import com.oblatia.rp1.core.goals.Goal;
import com.oblatia.rp1.core.goals.GoalType;
import com.oblatia.rp1.core.notification.AppNotifier;
import com.oblatia.rp1.core.sendToServer.ReportingService;
import com.oblatia.rp1.core.util.GlobalSettings;
import com.oblatia.rp1.server.SurveyServer;
import com.oblatia.rp1.view.main.GoalsActivity;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GoalsTest {

	private Application app;
	private SurveyServer server;

	@Before
	public void setUp() throws Exception {
		app = Insights.freshApp();
		Insights.enter(app);
		new AccessStore(app).setFeatureAccessed(AccessFeature.Goals, true);
		server = new SurveyServer(0);
		// Reporting now points at this test's server instead of the one set when the app started.
		app.getSharedPreferences("reporting", Context.MODE_PRIVATE).edit().putString("server_base", server.getBaseUrl()).commit();
	}

	@After
	public void tearDown() {
		// Stopped after each test, since setUp creates a new server every time.
		server.stop();
	}

	private GoalsActivity openGoals() throws Exception {
		GoalsActivity activity = Robolectric.buildActivity(GoalsActivity.class).setup().get();
		// Lets the screen's background loads finish before the test reads any view.
		Insights.idle();
		return activity;
	}

	@Test
	public void sessionLimitReachedPostsTheGoalNotification() throws Exception {
		AppNotifier.getInstance(app);
		GoalsActivity activity = openGoals();
		shadowOf(activity).clickMenuItem(R.id.menu_goals_enable);
		Insights.idle();
		// a session limit of 5 minutes, the first choice
		activity.findViewById(R.id.session_limit_value).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.goal_limit_picker)).setValue(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Insights.idle();
		assertEquals("5 min", ((TextView) activity.findViewById(R.id.session_limit_value)).getText().toString());
		assertEquals(5, Goal.loadGoal(GoalType.Session).getTarget(TimeUnit.MINUTES));
		activity.findViewById(R.id.goal_notifications).performClick();

		// the screen has been on for 6 minutes when the blocker thread checks the goals
		Insights.log("devStart", System.currentTimeMillis() - 6 * 60000L, "NDEVSTART", "period", 0);
		Goal.checkAllIfEnabled();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = null;
		// Polls up to 50 times at 100 ms, about 5 s, for notification id 70 posted off the test
		// thread.
		for (int i = 0; i < 50 && notification == null; i++) {
			Thread.sleep(100);
			notification = shadowOf(manager).getNotification(70);
		}
		assertEquals(app.getString(R.string.goal_notif_session_title), shadowOf(notification).getContentTitle().toString());
		assertEquals(2, notification.actions.length);
	}

	@Test
	public void dailyGoalCountsTwoAppSessionsOfEqualLength() throws Exception {
		// two finished 5-minute sessions in a game today (the daily goal's day is the UTC one)
		long now = System.currentTimeMillis();
		// first is 20 minutes ago, but never before midnight UTC. At 00:05 UTC, now % 86400000 is
		// 300000, so first is 00:00 rather than 23:45 of the previous day, keeping both sessions
		// in today.
		long first = Math.max(now - 20 * 60000L, now - now % 86400000L);
		for (int i = 0; i < 2; i++) {
			long start = Insights.log("appStart", first + i * 600000L, "NAPPSTART", "packgName", "org.example.game", "blocked", 0);
			// The sessions start 600000 ms apart and each ends 300000 ms after its start, so they
			// add up to the 10 minutes expected below.
			Insights.log("appEnd", first + i * 600000L + 300000L, "NAPPEND", "period", 300, "appStartId", start);
		}

		Goal.setEnabled(true);
		GoalsActivity activity = openGoals();
		assertEquals("10 of 100 min", ((TextView) activity.findViewById(R.id.daily_goal_value)).getText().toString());
	}

	@Test
	public void globalAverageComesFromTheServerAndIsKeptADay() throws Exception {
		// another user's hour on the phone reaches the server (the reporter starts over too)
		ReflectionHelpers.setStaticField(ReportingService.class, "reportFile", null);
		ReflectionHelpers.setStaticField(ReportingService.class, "pendingReports", new LinkedList<Object>());
		ReflectionHelpers.setStaticField(ReportingService.class, "nextSendTime", 0L);
		GlobalSettings.getInstance().setAllowStatistics(true);
		// 60 × 60000 = 3,600,000 ms, one hour of phone use.
		Analytics.getInstance().endSession(0, 60 * 60000L);
		Intent intent;
		// Drains every started service, running only the ReportingService ones synchronously;
		// others are dropped.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (ReportingService.class.getName().equals(intent.getComponent().getClassName())) {
				Robolectric.buildIntentService(ReportingService.class, intent).create().handleIntent();
			}
		}
		ReportingService.requestSend(app);
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (ReportingService.class.getName().equals(intent.getComponent().getClassName())) {
				Robolectric.buildIntentService(ReportingService.class, intent).create().handleIntent();
			}
		}

		Goal.setEnabled(true);
		String average = ((TextView) openGoals().findViewById(R.id.goals_daily_avg_global)).getText().toString();
		// The first opening fetches the average from the server; after the server stops, the
		// second opening must show the same text, so the value was kept rather than fetched again.
		assertNotEquals("0", average);
		server.stop();
		assertEquals(average, ((TextView) openGoals().findViewById(R.id.goals_daily_avg_global)).getText().toString());
		// A new server is created so tearDown has a running one to stop.
		server = new SurveyServer(0);
	}
}
