/*
 * Covers what app start-up, routing through StartActivity, crash handling and boot leave behind,
 * after AppProcess.awaitStartUp. started drains the shadow queue of started services or activities
 * into a newest-first list of class names. activate sets the two values that a valid study code
 * leaves, so the router sends the user past the code screen. The alarm helper reads the shadow
 * AlarmManager, which shows the midnight alarm after start-up and the restart alarm after a crash.
 */
package com.oblatia.rp1.research;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;

import com.oblatia.rp1.AppProcess;
import com.oblatia.rp1.R;
import com.oblatia.rp1.core.CrashHandler;
import com.oblatia.rp1.core.access.AccessFeature;
import com.oblatia.rp1.core.access.AccessStore;
import com.oblatia.rp1.core.blocker.BlockerService;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.ctx.PhoneState;
import com.oblatia.rp1.core.ctx.PhoneStateFlag;
import com.oblatia.rp1.core.habitlog.HabitLogger;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.receiver.MidnightReceiver;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.BooleanSetting;
import com.oblatia.rp1.core.util.font.FontManager;
import com.oblatia.rp1.core.util.font.FontStyle;
import com.oblatia.rp1.view.block.BlockActivity;
import com.oblatia.rp1.view.main.MainActivity;
import com.oblatia.rp1.view.main.TopScreen;
import com.oblatia.rp1.view.start.StartActivity;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppProcess.awaitStartUp();
	}

	/**
	 * Each intent is added at index 0, so get(0) is the last one started; the queue is emptied as
	 * it is read.
	 */
	private List<String> started(boolean services) {
		List<String> names = new ArrayList<String>();
		for (Intent intent; (intent = services ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStartedActivity()) != null;) {
			names.add(0, intent.getComponent().getClassName());
		}
		return names;
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** What a valid study code leaves behind (see StudyCodeTest). */
	private void activate() {
		new AppPreferences().setFlag(BooleanSetting.Activated, true);
		new AccessStore(app).setFeatureAccessed(AccessFeature.Offtime, true);
	}

	@Test
	public void startUpFillsThePhoneStateAndStartsTheBackgroundWork() {
		// Robolectric's phone: SIM ready, ringer on, no telephony feature; this build's signature
		// is not the release one
		assertTrue(PhoneState.isSet(PhoneStateFlag.SIMReady));
		assertTrue(PhoneState.isSet(PhoneStateFlag.RingerRing));
		assertTrue(PhoneState.isSet(PhoneStateFlag.NoTelephony));
		assertTrue(PhoneState.isSet(PhoneStateFlag.IncorrectSignature));
		// A regular typeface other than the default shows that the app's fonts were loaded.
		assertNotSame(Typeface.DEFAULT, FontManager.getTypeface(FontStyle.Regular));
		// HabitLogger's static running flag is read by reflection because the test checks the
		// logger's state directly.
		assertTrue(((AtomicBoolean) ReflectionHelpers.getStaticField(HabitLogger.class, "running")).get());
		assertEquals(MidnightReceiver.class.getName(),
				shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
		assertTrue(started(true).contains(BlockerService.class.getName()));
	}

	@Test
	public void screenDatumOpensThatTopScreen() {
		activate();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("screen:MyDay"));
		// The intent is aimed at whichever activity the package manager resolves for the screen:
		// URI, and StartActivity is then built with it.
		intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		Robolectric.buildActivity(StartActivity.class, intent).setup();
		// The MyDay datum is expected to store TopScreen.Habitlab as the last top screen.
		assertEquals(TopScreen.Habitlab, new AppPreferences().getLastTopScreen());
		assertEquals(MainActivity.class.getName(), started(false).get(0));
	}

	@Test
	public void blockScreenAndResumeGoThroughTheRouter() {
		activate();
		((GlobalContext) app).showBlockScreen();
		// The block screen is not opened directly: it starts StartActivity first.
		assertEquals(StartActivity.class.getName(), started(false).get(0));
		Robolectric.buildActivity(StartActivity.class).setup();
		// The router then starts BlockActivity.
		assertEquals(BlockActivity.class.getName(), started(false).get(0));
		// a route is followed once; resuming goes to the main screen
		GlobalContext.resumeRoute();
		Robolectric.buildActivity(StartActivity.class).setup();
		// This time the router starts more than one activity, and MainActivity is the second
		// newest.
		assertEquals(MainActivity.class.getName(), started(false).get(1));
	}

	@Test
	public void crashOnTheMainThreadIsDumpedAndRestartsTheApp() {
		SecurityManager before = System.getSecurityManager();
		// Every permission check is allowed so the manager can be installed and removed. Any exit
		// call the handler makes becomes a SecurityException, so the test JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// Calls the default handler as if the main looper's thread had thrown.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), new IllegalStateException("boom"));
			// Reached only if the handler returns without trying to exit.
			fail("the process should end");
		} catch (SecurityException exited) {
		} finally {
			// The old security manager is put back even when the assertion above fails.
			System.setSecurityManager(before);
		}
		assertTrue(CrashHandler.readCrashDump(app).contains("IllegalStateException: boom"));
		assertTrue(new AppPreferences().getFlag(BooleanSetting.Crashed));
		// The crash schedules an alarm that restarts StartActivity with the "crash" extra set to
		// true.
		Intent restart = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(restart.getBooleanExtra("crash", false));

		// Habitlab is stored first so that the reset to DEFAULT below is visible.
		new AppPreferences().setLastTopScreen(TopScreen.Habitlab);
		Robolectric.buildActivity(StartActivity.class, restart).setup();
		// Starting from the restart intent shows the crashHandler_backfromdeath toast and resets
		// the last top screen.
		assertEquals(app.getString(R.string.crashHandler_backfromdeath), ShadowToast.getTextOfLatestToast());
		assertEquals(TopScreen.DEFAULT, new AppPreferences().getLastTopScreen());
	}

	@Test
	public void bootResumesTheRunningProfile() throws Exception {
		activate();
		long now = System.currentTimeMillis();
		// The saved run began a minute ago and ends in an hour, so the boot falls inside it.
		ProfileProvider.saveActiveProfile(ProfileProvider.getInstance().getSelectedProfile().getId(), now - 60000, now + 3600000);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// ProfileRunning is polled with AppProcess.eventually, because it is expected to be set
		// after the boot broadcast has been handled.
		assertTrue(AppProcess.eventually(new Callable<Boolean>() {
			public Boolean call() {
				return PhoneState.isSet(PhoneStateFlag.ProfileRunning);
			}
		}));
		// the running profile shows the block screen through the router
		assertTrue(started(false).contains(StartActivity.class.getName()));
	}
}
