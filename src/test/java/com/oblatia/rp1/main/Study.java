package com.oblatia.rp1.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.f;

import com.oblatia.rp1.core.access.AccessFeature;
import com.oblatia.rp1.core.access.AccessStore;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.profile.ProfileType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Set-up shared by the main-screen tests: a fresh app state and what a valid study code leaves
 * behind.
 */
final class Study {

	/** Singletons whose statics keep the context, prefs or database of an earlier test (Robolectric keeps statics). */
	private static final String[] SINGLETONS = { "core.util.GlobalSettings", "core.profile.ProfileProvider",
			"core.profile.ProfileManager", "core.db.DatabaseHelper", "core.notification.AppNotifier",
			"core.ringer.RingerPrefs", "core.ringer.RingerController", "core.schedule.ProfileScheduler",
			"view.reminder.ReminderManager", "core.facts2.FactManager" };

	/**
	 * Clears the singletons, then does what f.b(code) and ResearchMain.activateOfftime do for a
	 * valid first code: the Offtime feature and one created, activated and selected profile.
	 */
	static Profile enterCode() throws Exception {
		for (String name : SINGLETONS) {
			Class<?> type = Class.forName("com.oblatia.rp1." + name);
			for (Field field : type.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		setStatic("com.oblatia.rp1.core.blocker.BlockerService", "threadRunning", false);
		setStatic("com.oblatia.rp1.core.blocker.BlockerService", "lastAllowedApp", null);
		assertTrue(f.b("75"));
		new AccessStore(GlobalContext.getInstance()).setFeatureAccessed(AccessFeature.Offtime, true);
		ProfileProvider provider = ProfileProvider.getInstance();
		Profile profile = provider.createProfile();
		provider.applyProfileType(profile, ProfileType.TOTALOFFTIME);
		provider.activateProfile(profile);
		provider.selectProfile(profile);
		return profile;
	}

	static void setStatic(String className, String field, Object value) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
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
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
