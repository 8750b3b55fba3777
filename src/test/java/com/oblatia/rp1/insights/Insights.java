package com.oblatia.rp1.insights;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.oblatia.rp1.core.access.AccessFeature;
import com.oblatia.rp1.core.access.AccessStore;
import com.oblatia.rp1.core.db.DatabaseHelper;
import com.oblatia.rp1.core.facts2.FactManager;
import com.oblatia.rp1.core.goals.Goal;
import com.oblatia.rp1.core.habitlog.HabitLogger;
import com.oblatia.rp1.core.notification.AppNotifier;
import com.oblatia.rp1.core.research.ResearchGroup;
import com.oblatia.rp1.core.util.AliveBeacon;
import com.oblatia.rp1.core.util.CommonUtils;
import com.oblatia.rp1.core.util.GlobalSettings;
import com.oblatia.rp1.view.start.StartActivity;

import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Test set-up shared by the insights tests: a fresh process, past the study-code gate. */
final class Insights {

	/** Lets the app's start-up work finish, then drops the singletons of the previous test's process. */
	static Application freshApp() throws Exception {
		final CyclicBarrier barrier = new CyclicBarrier(3);
		Runnable wait = new Runnable() {
			public void run() {
				try {
					barrier.await();
				} catch (Exception e) {
				}
			}
		};
		CommonUtils.getIoExecutor().execute(wait);
		CommonUtils.getIoExecutor().execute(wait);
		barrier.await();
		ReflectionHelpers.setStaticField(HabitLogger.class, "stopRequested", true);
		for (int i = 0; i < 50 && ((AtomicBoolean) ReflectionHelpers.getStaticField(HabitLogger.class, "running")).get(); i++) {
			Thread.sleep(100);
		}
		ReflectionHelpers.setStaticField(HabitLogger.class, "stopRequested", false);
		for (String field : new String[] { "context", "prefs", "deviceState", "database" }) {
			ReflectionHelpers.setStaticField(HabitLogger.class, field, null);
		}
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(FactManager.class, "instance", null);
		ReflectionHelpers.setStaticField(GlobalSettings.class, "ourInstance", null);
		ReflectionHelpers.setStaticField(Goal.class, "sp", null);
		ReflectionHelpers.setStaticField(AppNotifier.class, "instance", null);
		ReflectionHelpers.setStaticField(Goal.class, "listener", null);
		ReflectionHelpers.setStaticField(AliveBeacon.class, "aliveBeacon", null);
		// what the start-up logged before the test begins goes too
		Application app = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		for (String table : new String[] { "NDEVSTART", "NDEVEND", "NAPPSTART", "NAPPEND", "NCOMSTART", "NCOMEND", "NPROFILESTART", "NPROFILEEND", "NEVENT", "scores" }) {
			db.delete(table, null, null);
		}
		app.getSharedPreferences("log_events_state", 0).edit().clear().commit();
		return app;
	}

	/** What a valid study code sets, then access to insights as a user who opened them. */
	static void enter(Application app) {
		if (!android.support.v4.app.f.b(Integer.toString(ResearchGroup.HU_A.code))) {
			throw new AssertionError("study code refused");
		}
		AccessStore access = new AccessStore(app);
		access.setFeatureAccessed(AccessFeature.Offtime, true);
		access.setFeatureAccessed(AccessFeature.Insights, true);
	}

	/** Logs an event with its record row as HabitLogger writes them; returns the event id. */
	static long log(String type, long time, String table, Object... columns) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		ContentValues event = new ContentValues();
		event.put("time", time);
		event.put("type", type);
		long id = db.insert("NEVENT", null, event);
		ContentValues record = new ContentValues();
		record.put("id", id);
		for (int i = 0; i < columns.length; i += 2) {
			record.put((String) columns[i], String.valueOf(columns[i + 1]));
		}
		db.insert(table, null, record);
		return id;
	}

	/** Waits for the logging thread to write what the query counts. */
	static long count(long expected, String sql, String... args) throws Exception {
		long n = -1;
		for (int i = 0; i < 100 && n != expected; i++) {
			Thread.sleep(50);
			n = DatabaseUtils.longForQuery(DatabaseHelper.getInstance().getReadableDatabase(), sql, args);
		}
		return n;
	}

	/** Opens screen:label as a notification does, and follows the route to the screen it shows. */
	static Activity openScreen(Application app, String label) throws Exception {
		Intent start = new Intent(app, StartActivity.class).setData(Uri.fromParts("screen", label, null));
		Robolectric.buildActivity(StartActivity.class, start).setup();
		Intent next = shadowOf(app).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, next).setup().get();
		idle();
		return activity;
	}

	/** Runs the main looper until the app's background tasks have delivered their results. */
	static void idle() throws Exception {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
