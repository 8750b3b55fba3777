/*
 * Exercises a later start set on MainActivity's knob view. The test reads the knob's private
 * geometry and state through ReflectionHelpers, drags its handles with synthetic touches, and
 * checks the scheduled profile and the alarm ProfileScheduler sets. A tap at the knob's centre
 * confirms a schedule, and a second tap on the scheduled knob cancels it. The second test
 * schedules an already-passed start directly and checks that the knob still shows it and that its
 * alarm still starts the profile.
 */
package com.oblatia.rp1.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.schedule.ProfileScheduler;
import com.oblatia.rp1.core.schedule.ScheduledEvent;
import com.oblatia.rp1.core.schedule.ScheduledProfileReceiver;
import com.oblatia.rp1.core.util.CommonUtils;
import com.oblatia.rp1.main.KnobStartTest;
import com.oblatia.rp1.view.main.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class KnobLaterStartTest extends SchedulingTestBase {

	@Test
	public void laterStartIsScheduledAndTappingCancelsItsAlarm() throws Exception {
		View knobView = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get()
				.findViewById(R.id.mainKnob);
		// Runs four seconds of main-looper time so work queued during setup finishes before the
		// knob's fields are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// centerX and centerY are Integer fields and radius a Float, so these casts must match or
		// the reads fail.
		float cx = (Integer) ReflectionHelpers.getField(knobView, "centerX"), cy = (Integer) ReflectionHelpers.getField(knobView, "centerY");
		float radius = (Float) ReflectionHelpers.getField(knobView, "radius");
		Object knob = ReflectionHelpers.getField(knobView, "knob");
		// the end handle half a turn on, then the start handle a quarter turn on: a start in hours
		drag(knobView, cx, cy, radius, (Float) knob.getClass().getMethod("getEndAngle").invoke(knob), 180);
		drag(knobView, cx, cy, radius, (Float) knob.getClass().getMethod("getStartAngle").invoke(knob), 90);
		long start = (Long) knob.getClass().getMethod("getStartTime").invoke(knob);
		// Checks only that the start is over an hour away, not an exact time, because the result
		// depends on the knob's starting angles.
		assertTrue(start > System.currentTimeMillis() + 3600000L);
		// A down and an up at the centre make a tap, which confirms the later start.
		KnobStartTest.touch(knobView, MotionEvent.ACTION_DOWN, cx, cy);
		KnobStartTest.touch(knobView, MotionEvent.ACTION_UP, cx, cy);

		assertEquals("Scheduled", ReflectionHelpers.getField(knobView, "state").toString());
		// Both the stored start and the alarm are the knob's start rounded down to the minute:
		// start - start % 60000 drops seconds and milliseconds, so 12:30:45.500 becomes
		// 12:30:00.000.
		assertEquals(start - start % 60000, ProfileProvider.getScheduledProfile().startTime);
		assertEquals(start - start % 60000, alarmsFor(ScheduledProfileReceiver.class).get(0).triggerAtTime);

		// a tap on the scheduled knob cancels it, alarm and all
		KnobStartTest.touch(knobView, MotionEvent.ACTION_DOWN, cx, cy);
		KnobStartTest.touch(knobView, MotionEvent.ACTION_UP, cx, cy);
		assertEquals(null, ProfileProvider.getScheduledProfile());
		assertTrue(alarmsFor(ScheduledProfileReceiver.class).isEmpty());
	}

	@Test
	public void scheduleWhoseAlarmComesLateIsKeptAndStarts() throws Exception {
		// a schedule that began just now: its start has passed, its alarm hasn't come yet
		long start = CommonUtils.truncateToMinute(System.currentTimeMillis()) - 1;
		// Schedules through ProfileScheduler directly rather than through the knob; the event ends
		// an hour after it starts.
		ProfileScheduler.getInstance(app).scheduleEvent(ScheduledEvent.fromStoredProfile(profile, start, start + 3600000L));

		View knobView = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get()
				.findViewById(R.id.mainKnob);
		// When it is created, the knob picks up the pending schedule and shows Scheduled even
		// though the start has passed.
		assertEquals("Scheduled", ReflectionHelpers.getField(knobView, "state").toString());
		fire(alarmsFor(ScheduledProfileReceiver.class).get(0));
		assertTrue(ProfileProvider.hasActiveProfile());
	}

	/**
	 * Moves a finger along the knob's rim: down at fromDegrees, ten moves in equal steps, then up
	 * at fromDegrees + byDegrees. Each point is cx + radius·cos and cy + radius·sin; screen y
	 * grows downward, so positive angles turn clockwise. For example, byDegrees 90 moves 9 degrees
	 * per step.
	 */
	private static void drag(View view, float cx, float cy, float radius, float fromDegrees, int byDegrees) {
		double from = Math.toRadians(fromDegrees), to = Math.toRadians(fromDegrees + byDegrees);
		KnobStartTest.touch(view, MotionEvent.ACTION_DOWN, cx + radius * Math.cos(from), cy + radius * Math.sin(from));
		for (int step = 1; step <= 10; step++) {
			// Step 10 lands exactly on the target angle, the same point the up event uses.
			double a = from + (to - from) * step / 10;
			KnobStartTest.touch(view, MotionEvent.ACTION_MOVE, cx + radius * Math.cos(a), cy + radius * Math.sin(a));
		}
		KnobStartTest.touch(view, MotionEvent.ACTION_UP, cx + radius * Math.cos(to), cy + radius * Math.sin(to));
	}

}
