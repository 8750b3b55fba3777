package com.oblatia.rp1.scheduling;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.oblatia.rp1.core.access.AccessFeature;
import com.oblatia.rp1.core.access.AccessStore;
import com.oblatia.rp1.core.db.DatabaseHelper;
import com.oblatia.rp1.core.goals.Goal;
import com.oblatia.rp1.core.notification.AppNotifier;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileManager;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.profile.ProfileType;
import com.oblatia.rp1.core.schedule.ProfileScheduler;
import com.oblatia.rp1.core.schedule.RecurringSchedule;
import com.oblatia.rp1.core.util.GlobalSettings;
import com.oblatia.rp1.view.widget.WidgetDuration;

import android.content.Intent;

import com.oblatia.rp1.core.apps.InstalledAppList;
import com.oblatia.rp1.core.ctx.PhoneState;
import com.oblatia.rp1.core.habitlog.HabitLogger;
import com.oblatia.rp1.core.ringer.RingerPrefs;
import com.oblatia.rp1.core.util.CommonUtils;
import com.oblatia.rp1.core.util.LocaleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test starts as a new process would, behind the study-code gate: a valid first code was
 * entered and, as ResearchMain.activateOfftime does, a profile was created, activated and selected.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SchedulingTestBase {

	protected Application app;
	protected Profile profile;

	@Before
	public void passGate() throws Exception {
		app = RuntimeEnvironment.getApplication();
		awaitStartUp();

		android.support.v4.app.f.b(Integer.toString(com.oblatia.rp1.core.research.ResearchGroup.HU_A.code));
		new AccessStore(app).setFeatureAccessed(AccessFeature.Offtime, true);
		ProfileProvider profiles = ProfileProvider.getInstance();
		profile = profiles.createProfile();
		profiles.applyProfileType(profile, ProfileType.TOTALOFFTIME);
		profiles.activateProfile(profile);
		profiles.selectProfile(profile);
	}

	/** Ends the process: the app's static state goes, as it would with a real process. */
	@After
	public void endProcess() throws Exception {
		awaitStartUp();
		HabitLogger.stopLogging();
		for (int i = 0; i < 200 && ((AtomicBoolean) ReflectionHelpers.getStaticField(HabitLogger.class, "running")).get(); i++) {
			Thread.sleep(50);
		}
		for (String name : new String[] { "context", "prefs", "deviceState", "database", "dictionary" }) {
			ReflectionHelpers.setStaticField(HabitLogger.class, name, null);
		}
		for (Class<?> c : new Class<?>[] { DatabaseHelper.class, ProfileProvider.class, ProfileManager.class,
				ProfileScheduler.class, AppNotifier.class, RingerPrefs.class }) {
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
		ReflectionHelpers.setStaticField(ProfileProvider.class, "prefs", null);
		ReflectionHelpers.setStaticField(PhoneState.class, "flags", 0);
		ReflectionHelpers.setStaticField(GlobalSettings.class, "ourInstance", null);
		ReflectionHelpers.setStaticField(Goal.class, "sp", null);
		ReflectionHelpers.setStaticField(LocaleManager.class, "localeReceiver", null);
		ReflectionHelpers.setStaticField(InstalledAppList.class, "packageReceiver", null);
		ReflectionHelpers.setStaticField(RecurringSchedule.class, "loaded", false);
		ReflectionHelpers.setStaticField(RecurringSchedule.class, "schedules", new ArrayList<Object>());
		ReflectionHelpers.setStaticField(WidgetDuration.class, "durations", null);
	}

	/** Returns once every task handed to the IO executor so far (AppInitTask first) has run. */
	protected static void awaitStartUp() throws Exception {
		ExecutorService io = CommonUtils.getIoExecutor();
		int threads = ((ThreadPoolExecutor) io).getCorePoolSize();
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

	/** The alarms set for the given receiver. */
	protected List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(Class<?> receiver) {
		List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (i.getComponent() != null && i.getComponent().getClassName().equals(receiver.getName())) found.add(a);
		}
		return found;
	}

	protected ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Fires the alarm as the system would: its PendingIntent is sent, and the main looper runs. */
	protected void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
