/*
 * Drives the block screen that an active profile opens: its time-left text and info dialog,
 * leaving it through the default long-press countdown, the emergency PIN, and the profile's end
 * time. startProfile starts a profile through ProfileManager with a knob: URI. It then opens the
 * started activities through Study until a BlockActivity comes up. The tests advance Robolectric's
 * main-looper clock with idleFor to run the screen's timers. After a stop, they check that
 * notification 10 is gone and that the settings the profile changed are back.
 */
package com.oblatia.rp1.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.event.EventLogger;
import com.oblatia.rp1.core.event.EventStore;
import com.oblatia.rp1.core.events.types.KilledAppEvent;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileManager;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.util.GlobalSettings;
import com.oblatia.rp1.view.block.BlockActivity;
import com.oblatia.rp1.view.event.EventListActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlockScreenTest {

	private final GlobalContext app = GlobalContext.getInstance();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Starts the selected profile as the knob does and opens the block screen that it routes to. */
	private Activity startProfile(Profile profile, long end) throws Exception {
		final long now = System.currentTimeMillis();
		// The URI carries the start and end times as they come from the knob.
		assertTrue(ProfileManager.getInstance().startProfile(profile, now, end, Uri.parse("knob:" + now + "/" + end)));
		// the block screen is the last thing that the start does
		Study.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Activity block = Study.openNext();
		// the blocker may bring the block screen back once more meanwhile
		while (!(block instanceof BlockActivity) && shadowOf(app).peekNextStartedActivity() != null) {
			// Any other screen started first is passed over until the block screen shows.
			block = Study.openNext();
		}
		assertEquals(BlockActivity.class, block.getClass());
		return block;
	}

	@Test
	public void blockScreenCountsDownAndIsLeftByTheExitMode() throws Exception {
		// The end is 90 minutes and 30 seconds away, so the text still reads 1h 30min after the
		// few milliseconds the start takes.
		long end = System.currentTimeMillis() + 90 * 60000 + 30000;
		// Sync is on before the start, so the end of the test can check that it is turned back on.
		ContentResolver.setMasterSyncAutomatically(true);
		Activity block = startProfile(Study.enterCode(), end);
		TextView left = (TextView) block.findViewById(R.id.block_time_left_text);
		assertEquals("1h 30min left", left.getText().toString());

		((BlockActivity) block).onClickInfoButton(null);
		Dialog info = ShadowDialog.getLatestDialog();
		// The profile from Study.enterCode blocks calls and messages.
		assertEquals("Calls blocked, Messages blocked", ((TextView) info.findViewById(R.id.blockInfo)).getText().toString());
		// It allows no apps.
		assertEquals("No apps allowed", ((TextView) info.findViewById(R.id.appInfo)).getText().toString());
		info.dismiss();

		block.onBackPressed();
		// The back key does not leave the block screen.
		assertFalse(block.isFinishing());

		// the default exit mode: a long press starts a one-minute countdown, then asks
		EventLogger.log(new KilledAppEvent("com.example.game"));
		// A logged event makes the event list the screen shown after the stop; the wait makes sure
		// it is stored first.
		Study.waitFor(() -> !new EventStore().getEventsSince(0, 0, new String[0]).isEmpty());
		long now = SystemClock.uptimeMillis();
		// Only a down event is sent, so the finger stays down as a long press.
		block.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After 2 seconds the one-minute countdown reads 59.
		assertEquals("59", ((TextView) block.findViewById(R.id.block_CountDownProfileEnd_Text)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// After the remaining minute a dialog asks, and its positive button ends the profile.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(ProfileProvider.hasActiveProfile());
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// The notification and Wi-Fi are restored off the main thread, so the test polls for them.
		Study.waitFor(() -> shadowOf(notifications).getNotification(10) == null && wifi.isWifiEnabled());
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
		// With an event logged, the event list is the next screen started.
		assertEquals(EventListActivity.class, Study.openNext().getClass());
	}

	@Test
	public void emergencyPinStopsTheProfileOnceAndTurnsProfilesOff() throws Exception {
		Activity block = startProfile(Study.enterCode(), System.currentTimeMillis() + 3600000);
		// The first PIN is wrong, the second is valid, and the third reuses the valid one. Only
		// the second stops the profile.
		String[] pins = { "1234567890", "3543123153", "3543123153" };
		for (int i = 0; i < pins.length; i++) {
			// Ten taps on the force-stop view open the PIN dialog.
			for (int tap = 0; tap < 10; tap++) {
				block.findViewById(R.id.block_force_stop).performClick();
			}
			Dialog pin = ShadowDialog.getLatestDialog();
			((EditText) pin.findViewById(R.id.force_stop_input)).setText(pins[i]);
			pin.findViewById(R.id.force_stop_stop).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// a wrong PIN and a used one keep the profile running
			assertEquals(i != 1, ProfileProvider.hasActiveProfile());
			if (i == 1) {
				// A valid PIN also turns profiles off. The test turns them back on and starts the
				// profile again so that the reused PIN can be tried.
				assertFalse(GlobalSettings.getInstance().isProfilesEnabled());
				GlobalSettings.getInstance().setProfilesEnabled(true);
				block = startProfile(ProfileProvider.getInstance().getSelectedProfile(), System.currentTimeMillis() + 3600000);
			} else {
				// Both the wrong PIN and the reused one show this toast.
				assertEquals("Invalid PIN", ShadowToast.getTextOfLatestToast());
			}
		}
	}

	@Test
	public void profileStopsAtItsEndTimeAndVibrates() throws Exception {
		// The profile ends 90 seconds from now.
		startProfile(Study.enterCode(), System.currentTimeMillis() + 90000);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// An alarm with an explicit component is scheduled for the stop.
		assertTrue(shadowOf(alarms).getScheduledAlarms().stream().anyMatch(a -> a.operation != null
				&& shadowOf(a.operation).getSavedIntent().getComponent() != null));
		// the block screen's end timer stops it when the time is up
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
		// 91 seconds of looper time passes the end, so the block screen's timer stops the profile.
		assertFalse(ProfileProvider.hasActiveProfile());
		// Stopping vibrates with a non-empty pattern.
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern().length > 0);
		Study.waitFor(() -> shadowOf(notifications).getNotification(10) == null);
		assertNull(ProfileProvider.getActiveProfile());
	}
}
