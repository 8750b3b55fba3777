/*
 * Tests the path of usage reports from analytics calls to a local SurveyServer. An analytics call
 * starts ReportingService intents, which runReportingService runs one by one. Those runs queue
 * reports in the app's "reports" file and set a send alarm. fireSendAlarm fires that alarm, and
 * the send empties the file on success or backs off on failure. setUp clears the static state of
 * ReportingService, GlobalSettings and Goal. It also points the "server_base" preference at a
 * fresh server, so every test starts with an empty queue and the 5-minute retry delay.
 */
package com.oblatia.rp1.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.analytics.OfflyticsListener;
import com.oblatia.rp1.core.goals.Goal;
import com.oblatia.rp1.core.sendToServer.ReportingService;
import com.oblatia.rp1.core.util.GlobalSettings;
import com.oblatia.rp1.server.SurveyServer;

import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReportingTest {

	private Application app;
	private SurveyServer server;

	@Before
	public void setUp() throws Exception {
		// a new process: the app's singletons start over
		ReflectionHelpers.setStaticField(ReportingService.class, "reportFile", null);
		// The queue, the retry delay and the next send time are static, so each is reset here to
		// the state of a new process.
		ReflectionHelpers.setStaticField(ReportingService.class, "pendingReports", new LinkedList<Object>());
		ReflectionHelpers.setStaticField(ReportingService.class, "retryDelayMillis", 5 * 60 * 1000L);
		ReflectionHelpers.setStaticField(ReportingService.class, "nextSendTime", 0L);
		ReflectionHelpers.setStaticField(GlobalSettings.class, "ourInstance", null);
		ReflectionHelpers.setStaticField(Goal.class, "sp", null);
		// listeners that earlier tests' apps registered go; this app's report listener stays
		ReflectionHelpers.setField(Analytics.getInstance(), "listeners", new CopyOnWriteArrayList<Object>());
		// Runs after the listener list is replaced, so the report listener is registered on the
		// new list.
		OfflyticsListener.init();
		app = RuntimeEnvironment.getApplication();
		server = new SurveyServer(0);
		// commit writes at once, so the first service run already sends to this test's server.
		app.getSharedPreferences("reporting", Context.MODE_PRIVATE).edit().putString("server_base", server.getBaseUrl()).commit();
		// Drops services started during setUp, so counts and runs begin with this test's own
		// calls.
		shadowOf(app).clearStartedServices();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs the ReportingService intents the app started, as the system would; returns how many. */
	private int runReportingService() {
		int n = 0;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (ReportingService.class.getName().equals(intent.getComponent().getClassName())) {
				// Runs the intent on this thread, so the file and alarm are updated before the
				// method returns.
				Robolectric.buildIntentService(ReportingService.class, intent).create().handleIntent();
				n++;
			}
		}
		return n;
	}

	/** Fires the send alarm and runs what it starts; returns the time it was set for. */
	private long fireSendAlarm() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		alarms.fireAlarm(alarm);
		runReportingService();
		return alarm.triggerAtTime;
	}

	@Test
	public void eventIsQueuedAndSent() throws Exception {
		GlobalSettings.getInstance().setAllowStatistics(false);
		Analytics.getInstance().trackEvent("Test", "off");
		// With statistics off, the tracked event must start no reporting service at all.
		assertEquals(0, runReportingService());

		GlobalSettings.getInstance().setAllowStatistics(true);
		Analytics.getInstance().endSession(0, 90000);
		runReportingService();
		File stored = new File(app.getFilesDir(), "reports");
		// The session report waits in the files directory until a send succeeds.
		assertTrue(stored.length() > 0);
		fireSendAlarm();
		String received = server.getReports().toString();
		// The session with 90000 ms arrives as label "90000". The "off" event tracked while
		// statistics were off must not arrive at all.
		assertTrue(received, received.contains("\"label\":\"90000\"") && !received.contains("\"off\""));
		// A successful send truncates the queue file to zero bytes.
		assertEquals(0, stored.length());
	}

	@Test
	public void globalAverageIsComputedByServer() {
		Analytics.getInstance().endSession(0, 30 * 60000);
		Analytics.getInstance().endSession(0, 90 * 60000);
		runReportingService();
		// The average is read only after the send alarm has delivered both sessions to the server.
		fireSendAlarm();
		// both sessions fall on the same day of the same sender: 120 minutes that day
		assertEquals(120, Goal.getDailyGlobalAverage(app, TimeUnit.MINUTES));
	}

	@Test
	public void failedSendKeepsReportsAndBacksOff() {
		// The server is stopped before anything is queued, so every send attempt here fails.
		server.stop();
		Analytics.getInstance().endSession(0, 60000);
		runReportingService();
		// The first failure doubles the 5-minute delay to 10. Each fire below fails again: 10, 20,
		// 40, then 80 is capped at 60 and stays there. All gaps are measured from one clock
		// reading, so each value is the wait itself rather than a running total.
		fireSendAlarm();
		long now = SystemClock.elapsedRealtime();
		// each failure doubles the wait, from 5 minutes up to an hour
		for (int minutes : new int[] {10, 20, 40, 60, 60})
			assertEquals(minutes * 60000L, fireSendAlarm() - now);
		// No failed send removes anything from the queue file.
		assertTrue(new File(app.getFilesDir(), "reports").length() > 0);
	}
}
