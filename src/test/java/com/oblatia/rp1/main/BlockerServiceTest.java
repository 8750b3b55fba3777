/*
 * Exercises BlockerService while a profile is active: closing apps the profile does not allow,
 * stopping the profile at its end time, and the 15-minute reminder toast. runProfile marks a
 * profile active for an hour and starts the service through Robolectric. foreground makes a
 * package the most recent one in usage stats. logged scans the stored events for a type and a
 * package. Results appear asynchronously, so the tests poll with Study.waitFor. Each test destroys
 * the service in a finally block.
 */
package com.oblatia.rp1.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.apps.AppInfo;
import com.oblatia.rp1.core.blocker.BlockerService;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.event.Event;
import com.oblatia.rp1.core.event.EventStore;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.view.block.BlockActivity;
import com.oblatia.rp1.view.globalsettings.GlobalSettingsActivity;
import com.oblatia.rp1.view.main.MainActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class BlockerServiceTest {

	private final GlobalContext app = GlobalContext.getInstance();

	/** A profile runs, as ProfileManager leaves it, with the blocker service started. */
	private ServiceController<BlockerService> runProfile() throws Exception {
		Profile profile = Study.enterCode();
		// The app added here is the one the tests expect the blocker to leave running.
		ProfileProvider.getInstance().addBlockedApp(profile, AppInfo.create("com.example.maps", "Maps"));
		// The active window runs from now to an hour ahead.
		ProfileProvider.saveActiveProfile(profile.getId(), System.currentTimeMillis(), System.currentTimeMillis() + 3600000);
		return Robolectric.buildService(BlockerService.class).create().startCommand(0, 1);
	}

	private void foreground(String packageName) {
		long now = System.currentTimeMillis();
		// The stats run from a second ago to a minute ahead, so this package counts as the one in
		// front.
		shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
				ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName).setFirstTimeStamp(now - 1000)
						.setLastTimeStamp(now + 60000).setLastTimeUsed(now + 60000).build());
	}

	private boolean logged(String type, String packageName) {
		for (Event event : (List<Event>) new EventStore().getEventsSince(0, 0, new String[0])) {
			// The package is matched against the event's text, since Event exposes only its type
			// as a field here.
			if (event.type.equals(type) && event.toString().contains(packageName)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void blockerClosesAppsTheProfileDoesNotAllow() throws Exception {
		Study.open(new Intent(app, BlockActivity.class));
		ServiceController<BlockerService> service = runProfile();
		try {
			foreground("com.example.game");
			Study.waitFor(() -> logged("KilledAppEvent", "com.example.game"));
			// Closing an app shows up as the ActivityManager's background package.
			assertEquals("com.example.game", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
			shadowOf(Looper.getMainLooper()).idle();
			// The block toast has its own layout, and its text view must not be empty.
			TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.block_toast_text);
			assertTrue(toast.getText().length() > 0);

			foreground("com.example.maps");
			Study.waitFor(() -> logged("ForegroundAppEvent", "com.example.maps"));
			// The allowed app comes to the front but is never closed.
			assertFalse(logged("KilledAppEvent", "com.example.maps"));
			// nor are the app's own screens closed
			foreground(app.getPackageName());
			Study.waitFor(() -> logged("ForegroundAppEvent", app.getPackageName()));
			// The app's own package is logged as in front but not closed.
			assertFalse(logged("KilledAppEvent", app.getPackageName()));

			// the main screen that it showed (once each pass) hands over to the block screen again
			Intent shown = shadowOf(app).getNextStartedActivity();
			// Other started activities are cleared so the next openNext calls see only what the
			// shown screen starts.
			shadowOf(app).clearNextStartedActivities();
			Study.open(shown);
			// The shown screen leads to the main screen, which starts the block screen again.
			assertEquals(MainActivity.class, Study.openNext().getClass());
			assertEquals(BlockActivity.class, Study.openNext().getClass());
		} finally {
			service.destroy();
		}
	}

	@Test
	public void blockerStopsTheProfileAtItsEndTimeAndGoesOn() throws Exception {
		ServiceController<BlockerService> service = runProfile();
		try {
			long id = ProfileProvider.getInstance().getSelectedProfile().getId(), now = System.currentTimeMillis();
			// Moving the active window into the past, ending a second ago, makes the service stop
			// the profile.
			ProfileProvider.saveActiveProfile(id, now - 3600000, now - 1000);
			// With no events logged, the stop shows the block_no_events toast.
			Study.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.block_no_events)));
			assertFalse(ProfileProvider.hasActiveProfile());
			// The stop then opens the main screen.
			assertEquals(MainActivity.class, Study.openNext().getClass());
			// the thread lives on: the next run still closes apps
			ProfileProvider.saveActiveProfile(id, now, now + 3600000);
			// A new active window makes the same service close apps again.
			foreground("com.example.game");
			Study.waitFor(() -> logged("KilledAppEvent", "com.example.game"));
		} finally {
			service.destroy();
		}
	}

	@Test
	public void reminderToastRepeatsWhileTheBlockerRuns() throws Exception {
		ServiceController<BlockerService> service = runProfile();
		try {
			// At 14 minutes no reminder has shown yet.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
			assertFalse(ShadowToast.showedToast("You have used your phone for 15 minutes"));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1).plusSeconds(1));
			// At 15 minutes and 1 second the first reminder shows.
			assertEquals("You have used your phone for 15 minutes", ShadowToast.getTextOfLatestToast());
			int shown = ShadowToast.shownToastCount();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15).plusSeconds(1));
			assertEquals("You have used your phone for 15 minutes", ShadowToast.getTextOfLatestToast());
			// Another 15 minutes gives exactly one more toast.
			assertEquals(shown + 1, ShadowToast.shownToastCount());
		} finally {
			service.destroy();
		}
		int shown = ShadowToast.shownToastCount();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
		// Once the service is destroyed, 16 more minutes add no toast.
		assertEquals(shown, ShadowToast.shownToastCount());
	}

	@Test
	public void noReminderToastWhenRemindersAreOffAndTheUserComesBackFromHome() throws Exception {
		// Clicking the switch in the global settings screen turns reminders off for this test.
		Study.open(new Intent(app, GlobalSettingsActivity.class)).findViewById(R.id.globalSettingsShowReminderSwitch).performClick();
		// a launcher, so that the blocker knows the home screen
		ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Home");
		IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		// With a MAIN/HOME/DEFAULT filter, the package manager can resolve this launcher as the
		// home screen.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, home);
		ServiceController<BlockerService> service = runProfile();
		try {
			// to the home screen and back to an app (then one more app, so that pass is done)
			for (String packageName : new String[] { "com.example.launcher", "com.example.maps", app.getPackageName() }) {
				foreground(packageName);
				// Each package is logged as in front before the next one is set.
				Study.waitFor(() -> logged("ForegroundAppEvent", packageName));
			}
			// Sixteen minutes is past the 15-minute reminder interval.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
			assertFalse("reminder toast shown although reminders are off", ShadowToast.showedToast("You have used your phone for 15 minutes"));
		} finally {
			service.destroy();
		}
	}
}
