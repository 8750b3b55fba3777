/*
 * Robolectric tests of the main screen, built on the state that Study.enterCode sets up. The first
 * test checks which drawer entries are GONE or VISIBLE and that each visible entry starts its own
 * screen. It then checks that an active profile makes MainActivity hand over to BlockActivity. The
 * second test checks that the profile spinner changes the profile the provider reports as
 * selected.
 */
package com.oblatia.rp1.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.access.AccessFeature;
import com.oblatia.rp1.core.access.AccessStore;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.view.block.BlockActivity;
import com.oblatia.rp1.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void drawerEntriesOpenTheirScreensAndHideWhatIsNotAccessed() throws Exception {
		Study.enterCode();
		// Only RecurringSchedule is marked accessed, and this happens before MainActivity is
		// opened; the loop below expects the scheduling entry to be visible.
		new AccessStore(GlobalContext.getInstance()).setFeatureAccessed(AccessFeature.RecurringSchedule, true);
		Activity main = Study.open(new Intent(GlobalContext.getInstance(), MainActivity.class));

		// the knob screen is the default top screen
		assertNotNull(main.findViewById(R.id.mainKnob));
		assertEquals(View.GONE, main.findViewById(R.id.menu_insights).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.menu_goals).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.menu_donate).getVisibility());
		// entries and screens are parallel arrays: entry i must start an activity whose class name
		// ends in a dot plus screens[i], and the dot stops a longer class name with the same
		// ending from matching.
		int[] entries = { R.id.menu_scheduling, R.id.menu_protocol, R.id.menu_about, R.id.menu_global_settings,
				R.id.menu_feedback };
		String[] screens = { "SchedulingActivity", "EventListActivity", "AboutActivity", "GlobalSettingsActivity",
				"FeedbackActivity" };
		for (int i = 0; i < entries.length; i++) {
			View entry = main.findViewById(entries[i]);
			assertEquals(View.VISIBLE, entry.getVisibility());
			entry.performClick();
			// getNextStartedActivity pops the oldest started intent, so each click is checked
			// against the intent it produced, as long as each click starts one activity.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertTrue(screens[i], started.getComponent().getClassName().endsWith("." + screens[i]));
		}

		// while a profile runs the main screen hands over to the block screen
		ProfileProvider.saveActiveProfile(ProfileProvider.getInstance().getSelectedProfile().getId(),
				System.currentTimeMillis(), System.currentTimeMillis() + 3600000);
		// The saved active window runs from now to now plus 3,600,000 ms, one hour, for the
		// selected profile. Reopening MainActivity must then finish it in onCreate, which makes
		// Study.open skip the rest of the lifecycle, and Study.openNext follows the intent it
		// started.
		Activity again = Study.open(new Intent(GlobalContext.getInstance(), MainActivity.class));
		assertTrue(again.isFinishing());
		assertEquals(BlockActivity.class, Study.openNext().getClass());
	}

	@Test
	public void profileSpinnerSelectsTheChosenProfile() throws Exception {
		Profile first = Study.enterCode();
		ProfileProvider provider = ProfileProvider.getInstance();
		Profile second = provider.createProfile();
		provider.activateProfile(second);
		Activity main = Study.open(new Intent(GlobalContext.getInstance(), MainActivity.class));
		Spinner spinner = (Spinner) main.findViewById(R.id.mainProfiles);
		assertEquals(2, spinner.getCount());
		// Activating the second profile must not change the selection, which stays on the one
		// Study.enterCode returned.
		assertEquals(first.getId(), provider.getSelectedProfile().getId());
		// Picks whichever position is not selected, so the list order does not matter; idling the
		// main looper delivers the selection callback before the provider is read.
		spinner.setSelection(spinner.getSelectedItemPosition() == 0 ? 1 : 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(second.getId(), provider.getSelectedProfile().getId());
	}
}
