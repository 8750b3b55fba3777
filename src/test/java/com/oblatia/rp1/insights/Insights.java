package com.oblatia.rp1.insights;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import com.oblatia.rp1.AppProcess;
import com.oblatia.rp1.core.access.AccessFeature;
import com.oblatia.rp1.core.access.AccessStore;
import com.oblatia.rp1.core.db.DatabaseHelper;
import com.oblatia.rp1.core.habitlog.HabitLogger;
import com.oblatia.rp1.view.start.StartActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test set-up shared by the insights tests: a fresh process, past the study-code gate. */
final class Insights {

	/** Lets the app's start-up work finish, then drops the singletons of the previous test's process. */
	static Application freshApp() throws Exception {
		AppProcess.awaitStartUp();
		AppProcess.end();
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
		AppProcess.enterCode();
		new AccessStore(app).setFeatureAccessed(AccessFeature.Insights, true);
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
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until done, for work on an executor that idle() does not see (a support loader's). */
	static void idleUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 3000 && !done.call(); i++) {
			idle();
			Thread.sleep(20);
		}
	}
}
