package com.oblatia.rp1.profiles;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.f;

import com.oblatia.rp1.AppProcess;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.db.DatabaseHelper;
import com.oblatia.rp1.view.start.StartActivity;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Set-up shared by the profile tests: a fresh app state behind a valid study code.
 */
final class Profiles {

	/**
	 * Clears the static state that keeps the context, database or contacts of an earlier test
	 * (Robolectric keeps statics), then stores what f.b(code) and ResearchMain.activateOfftime store
	 * for a valid first code (the profile that activateOfftime creates is left to each test).
	 */
	static void enterCode() throws Exception {
		AppProcess.awaitStartUp();
		AppProcess.end();
		AppProcess.enterCode();
	}

	/** Opens the next activity the app started, through StartActivity's route when it goes there. */
	static ActivityController<? extends Activity> openNext() {
		Intent next = shadowOf(GlobalContext.getInstance()).getNextStartedActivity();
		if (next.getComponent().getClassName().endsWith(".StartActivity")) {
			start(StartActivity.class, next);
			next = shadowOf(GlobalContext.getInstance()).getNextStartedActivity();
		}
		try {
			return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for work that the app does on its own threads, running main-thread tasks meanwhile. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(20);
		}
	}

	/** Reads one column of the profile row with the given id. */
	static String column(long profileId, String column) {
		Cursor c = DatabaseHelper.getInstance().getReadableDatabase().query("profile", new String[] { column },
				"id = ?", new String[] { Long.toString(profileId) }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
