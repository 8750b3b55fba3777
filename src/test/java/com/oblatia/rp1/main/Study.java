package com.oblatia.rp1.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.oblatia.rp1.AppProcess;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.profile.Profile;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Set-up shared by the main-screen tests: a fresh app state and what a valid study code leaves
 * behind.
 */
final class Study {

	/** A fresh app state (as in a new process), then what a valid study code leaves behind. */
	static Profile enterCode() throws Exception {
		AppProcess.awaitStartUp();
		AppProcess.end();
		AppProcess.enterCode();
		return AppProcess.activateOfftime();
	}

	/** Opens the next activity the app started, through StartActivity's route when it goes there. */
	static Activity openNext() {
		Intent next = shadowOf(GlobalContext.getInstance()).getNextStartedActivity();
		Activity activity = open(next);
		if (activity.getClass().getSimpleName().equals("StartActivity")) {
			activity = open(shadowOf(GlobalContext.getInstance()).getNextStartedActivity());
		}
		return activity;
	}

	static Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// an activity that finishes in onCreate gets no further lifecycle calls, as on a phone
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
			Activity activity = controller.get().isFinishing() ? controller.get() : controller.start().postCreate(null).resume().visible().get();
			shadowOf(Looper.getMainLooper()).idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for work that the app does on its own threads, running main-thread tasks meanwhile. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
