package com.oblatia.rp1;

import android.support.v4.app.f;

import com.oblatia.rp1.core.access.AccessFeature;
import com.oblatia.rp1.core.access.AccessStore;
import com.oblatia.rp1.core.apps.InstalledAppList;
import com.oblatia.rp1.core.blocker.BlockerService;
import com.oblatia.rp1.core.contacts.ContactProvider;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.ctx.PhoneState;
import com.oblatia.rp1.core.db.DatabaseHelper;
import com.oblatia.rp1.core.facts2.FactManager;
import com.oblatia.rp1.core.goals.Goal;
import com.oblatia.rp1.core.habitlog.HabitLogger;
import com.oblatia.rp1.core.notification.AppNotifier;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileManager;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.profile.ProfileType;
import com.oblatia.rp1.core.research.ResearchGroup;
import com.oblatia.rp1.core.ringer.RingerController;
import com.oblatia.rp1.core.ringer.RingerPrefs;
import com.oblatia.rp1.core.schedule.ProfileScheduler;
import com.oblatia.rp1.core.schedule.RecurringSchedule;
import com.oblatia.rp1.core.util.AliveBeacon;
import com.oblatia.rp1.core.util.CommonUtils;
import com.oblatia.rp1.core.util.GlobalSettings;
import com.oblatia.rp1.core.util.LocaleManager;
import com.oblatia.rp1.view.reminder.ReminderManager;
import com.oblatia.rp1.view.widget.WidgetDuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app's process as the tests see it: waiting for the start-up work that GlobalContext hands
 * to the IO executor, and ending the process after a test (the app's static state goes, as it
 * would with a real process).
 */
public final class AppProcess {

	/** Returns once every task handed to the IO executor so far (AppInitTask first) has run. */
	public static void awaitStartUp() throws Exception {
		ExecutorService io = CommonUtils.getIoExecutor();
		int threads = ((ThreadPoolExecutor) io).getCorePoolSize();
		// both threads are free only when the tasks queued before these ones are done
		final CyclicBarrier allFree = new CyclicBarrier(threads + 1);
		for (int i = 0; i < threads; i++) {
			io.execute(new Runnable() {
				public void run() {
					try {
						allFree.await(30, TimeUnit.SECONDS);
					} catch (Exception e) {
					}
				}
			});
		}
		allFree.await(30, TimeUnit.SECONDS);
	}

	/**
	 * What a valid first study code leaves behind: f.b(code) stores it and, as
	 * ResearchMain.activateOfftime does, the Offtime feature is granted.
	 */
	public static void enterCode() {
		if (!f.b(Integer.toString(ResearchGroup.HU_A.code))) {
			throw new AssertionError("study code refused");
		}
		new AccessStore(GlobalContext.getInstance()).setFeatureAccessed(AccessFeature.Offtime, true);
	}

	/** The rest of ResearchMain.activateOfftime: a TOTALOFFTIME profile, created, activated and selected. */
	public static Profile activateOfftime() {
		ProfileProvider provider = ProfileProvider.getInstance();
		Profile profile = provider.createProfile();
		provider.applyProfileType(profile, ProfileType.TOTALOFFTIME);
		provider.activateProfile(profile);
		provider.selectProfile(profile);
		return profile;
	}

	/** Waits up to 10 seconds for a condition that the app's own threads bring about. */
	public static boolean eventually(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
		}
		return condition.call();
	}

	public static void end() throws Exception {
		awaitStartUp();
		HabitLogger.stopLogging();
		eventually(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return !((java.util.concurrent.atomic.AtomicBoolean) ReflectionHelpers.getStaticField(HabitLogger.class, "running")).get();
			}
		});
		// a blocker thread whose service was stopped ends on its next pass
		eventually(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return !(Boolean) ReflectionHelpers.getStaticField(BlockerService.class, "threadRunning");
			}
		});
		for (String name : new String[] { "context", "prefs", "deviceState", "database", "dictionary" }) {
			ReflectionHelpers.setStaticField(HabitLogger.class, name, null);
		}
		ReflectionHelpers.setStaticField(PhoneState.class, "flags", 0);
		ReflectionHelpers.setStaticField(GlobalSettings.class, "ourInstance", null);
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(ProfileProvider.class, "instance", null);
		ReflectionHelpers.setStaticField(ProfileProvider.class, "prefs", null);
		ReflectionHelpers.setStaticField(ProfileManager.class, "instance", null);
		ReflectionHelpers.setStaticField(ProfileScheduler.class, "instance", null);
		ReflectionHelpers.setStaticField(AppNotifier.class, "instance", null);
		ReflectionHelpers.setStaticField(RingerPrefs.class, "instance", null);
		ReflectionHelpers.setStaticField(LocaleManager.class, "localeReceiver", null);
		ReflectionHelpers.setStaticField(InstalledAppList.class, "packageReceiver", null);
		ReflectionHelpers.setStaticField(InstalledAppList.class, "stale", true);
		ReflectionHelpers.setStaticField(InstalledAppList.class, "apps", new HashMap<Object, Object>());
		ReflectionHelpers.setStaticField(Goal.class, "sp", null);
		ReflectionHelpers.setStaticField(Goal.class, "listener", null);
		ReflectionHelpers.setStaticField(AliveBeacon.class, "aliveBeacon", null);
		ReflectionHelpers.setStaticField(FactManager.class, "instance", null);
		ReflectionHelpers.setStaticField(RingerController.class, "instance", null);
		ReflectionHelpers.setStaticField(ReminderManager.class, "instance", null);
		ReflectionHelpers.setStaticField(RecurringSchedule.class, "loaded", false);
		ReflectionHelpers.setStaticField(RecurringSchedule.class, "schedules", new ArrayList<Object>());
		ReflectionHelpers.setStaticField(WidgetDuration.class, "durations", null);
		ReflectionHelpers.setStaticField(ContactProvider.class, "observer", null);
		ReflectionHelpers.setStaticField(ContactProvider.class, "contactsByKey", new HashMap<Object, Object>());
		ReflectionHelpers.setStaticField(ContactProvider.class, "contactsByNumber", null);
		ReflectionHelpers.setStaticField(ContactProvider.class, "loaded", false);
		ReflectionHelpers.setStaticField(ContactProvider.class, "dirty", true);
		ReflectionHelpers.setStaticField(BlockerService.class, "threadRunning", false);
		ReflectionHelpers.setStaticField(BlockerService.class, "lastAllowedApp", null);
	}
}
