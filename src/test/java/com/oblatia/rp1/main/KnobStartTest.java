/*
 * Tests starting a profile from the main screen's knob. The test drags the end handle, presses the
 * centre, and confirms the prompt shown for a NO_EXIT profile. It then checks that the profile is
 * active and that its device changes took effect. The knob's model and its centre and radius are
 * read by reflection from the view's private fields. Each touch goes through the touch method,
 * which idles the main looper so posted work runs before the next step.
 */
package com.oblatia.rp1.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.notification.TopNotificationService;
import com.oblatia.rp1.core.profile.ExitMode;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.util.Knob;
import com.oblatia.rp1.view.block.BlockActivity;
import com.oblatia.rp1.view.main.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KnobStartTest {

	@Test
	public void turningTheKnobAndPressingStartRunsTheProfile() throws Exception {
		final Context app = GlobalContext.getInstance();
		Profile profile = Study.enterCode();
		// NO_EXIT makes the start ask for confirmation before the profile runs.
		ProfileProvider.getInstance().updateProfile(profile.setExitMode(ExitMode.NO_EXIT));
		// The app's TopNotificationService is listed as an enabled notification listener before
		// the screen opens.
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
				app.getPackageName() + "/" + TopNotificationService.class.getName());
		Activity main = Study.open(new Intent(app, MainActivity.class));
		// the first-view animation of the handle ends by itself
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

		View knobView = main.findViewById(R.id.mainKnob);
		Knob knob = (Knob) ReflectionHelpers.getField(knobView, "knob");
		// Centre and radius let the test place touches on the knob's ring.
		float cx = (Integer) ReflectionHelpers.getField(knobView, "centerX"), cy = (Integer) ReflectionHelpers.getField(knobView, "centerY");
		float radius = (Float) ReflectionHelpers.getField(knobView, "radius");
		// drag the end handle a quarter turn on (three hours), release, then press the centre
		double end = Math.toRadians(knob.getEndAngle()), later = end + Math.PI / 2;
		// A point on the ring at an angle a is (cx + r·cos a, cy + r·sin a); the press starts on
		// the end handle.
		touch(knobView, MotionEvent.ACTION_DOWN, cx + radius * Math.cos(end), cy + radius * Math.sin(end));
		// The move goes to a quarter turn (π/2) further round.
		touch(knobView, MotionEvent.ACTION_MOVE, cx + radius * Math.cos(later), cy + radius * Math.sin(later));
		touch(knobView, MotionEvent.ACTION_UP, cx + radius * Math.cos(later), cy + radius * Math.sin(later));
		long endTime = knob.getEndTime();
		// The end must now be more than two hours after the start.
		assertTrue(endTime - knob.getStartTime() > 2 * 3600000L);
		// A tap at the centre is the start press.
		touch(knobView, MotionEvent.ACTION_DOWN, cx, cy);
		touch(knobView, MotionEvent.ACTION_UP, cx, cy);

		// a profile that can't be left asks first
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(ask);
		// The profile is not active until the prompt is confirmed.
		assertFalse(ProfileProvider.hasActiveProfile());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The stop alarm is set to the end time rounded down to a whole minute: for an end of
		// 1000125000 ms, 1000125000 % 60000 = 45000, so the trigger is 1000080000.
		Study.waitFor(() -> shadowOf(alarms).getScheduledAlarms().stream().anyMatch(a -> a.triggerAtTime == endTime - endTime % 60000));
		assertTrue(ProfileProvider.hasActiveProfile());
		assertEquals(profile.getId(), ProfileProvider.getActiveProfile().profileId);
		// The running profile silences the ringer.
		assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
		// A saved ringer mode is kept in the masterslaveringprefs preferences.
		assertTrue(app.getSharedPreferences("masterslaveringprefs", Context.MODE_PRIVATE).contains("ringerMode"));
		// The profile also turns Wi-Fi off and sync off.
		assertFalse(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
		assertFalse(ContentResolver.getMasterSyncAutomatically());
		// An ongoing notification with id 10 marks the running profile.
		assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10));
		// The block screen is the next activity started.
		assertEquals(BlockActivity.class, Study.openNext().getClass());
	}

	/** A touch on the view, as a finger gives it. */
	public static void touch(View view, int action, double x, double y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and the meta state is 0.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, (float) x, (float) y, 0));
		// Idling runs any handler the event posted before the next touch.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
