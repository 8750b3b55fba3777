/*
 * Drives the study-code gate through Robolectric: it launches the app, enters codes on
 * ResearchMain and checks which activities were started, which flags and access records were
 * written and which toasts appeared. setUp takes the application and waits for AppProcess start-up
 * before any screen is built. started() drains the shadow application's queue of started
 * activities, so each call reports only the starts since the previous call, and the tests use that
 * to keep phases apart. Every code reaches the screen through enter(), which types it and presses
 * the button.
 */
package com.oblatia.rp1.research;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.f;
import android.view.View;
import android.widget.TextView;

import com.oblatia.rp1.AppProcess;
import com.oblatia.rp1.R;
import com.oblatia.rp1.core.access.AccessFeature;
import com.oblatia.rp1.core.access.AccessStore;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.research.ResearchGroup;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.BooleanSetting;
import com.oblatia.rp1.view.main.MainActivity;
import com.oblatia.rp1.view.research.CheckAppBlockingActivity;
import com.oblatia.rp1.view.research.ResearchMain;
import com.oblatia.rp1.view.start.StartActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StudyCodeTest {

	/**
	 * Robolectric's application for the current test, set again in setUp before each test.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Screens are built only after AppProcess.awaitStartUp returns, because every test calls
		// this before building any activity.
		AppProcess.awaitStartUp();
	}

	/** The activities that the app asked the system to start, oldest first. */
	private List<String> started() {
		List<String> names = new ArrayList<String>();
		// Inserting each intent at the front reverses the order in which the shadow hands them
		// out, which gives the oldest-first list. The loop also empties the queue, so a later call
		// starts from nothing.
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
			names.add(0, intent.getComponent().getClassName());
		}
		return names;
	}

	/**
	 * Turns classes into fully qualified names so the lists compare equal to started(), which
	 * holds component class names.
	 */
	private static List<String> names(Class<?>... classes) {
		List<String> names = new ArrayList<String>();
		for (Class<?> c : classes) {
			names.add(c.getName());
		}
		return names;
	}

	/**
	 * Sets the text before clicking so the click handler reads the code just typed. The code is
	 * passed exactly as given, spaces included.
	 */
	private static void enter(Activity screen, String code) {
		((TextView) screen.findViewById(R.id.research_enter_code_input)).setText(code);
		screen.findViewById(R.id.research_enter_code_button).performClick();
	}

	/**
	 * Builds an AccessStore on the application at each call and reports whether the Offtime
	 * feature is marked as accessed. The tests treat this as the sign that the app was unlocked.
	 */
	private boolean offtimeAccessed() {
		return new AccessStore(app).isFeatureAccessed(AccessFeature.Offtime);
	}

	@Test
	public void firstStartOpensTheStudyCodeScreen() {
		// The launcher intent comes from the package manager, so this checks that StartActivity is
		// the declared entry point before building it with that intent.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());
		Robolectric.buildActivity(StartActivity.class, launcher).setup();
		// With no code entered yet, ResearchMain is the only start that StartActivity makes.
		assertEquals(names(ResearchMain.class), started());
	}

	@Test
	public void groupACodeActivatesTheAppAndOpensTheMainScreen() {
		ResearchMain screen = Robolectric.buildActivity(ResearchMain.class).setup().get();
		// The spaces around 75 are deliberate: the code is accepted with them, so surrounding
		// spaces must not make a code invalid.
		enter(screen, " 75 ");
		assertTrue(new AppPreferences().getFlag(BooleanSetting.Activated));
		assertEquals(ResearchGroup.HU_A, f.c().group);
		assertTrue(offtimeAccessed());
		// Activation also leaves a selected profile behind.
		assertNotNull(ProfileProvider.getInstance().getSelectedProfile());
		// the blocking check opens first; the route then resumes through StartActivity
		assertEquals(names(CheckAppBlockingActivity.class, StartActivity.class), started());
		// Building StartActivity again after activation must route to MainActivity instead of the
		// code screen.
		Robolectric.buildActivity(StartActivity.class).setup();
		assertEquals(names(MainActivity.class), started());
	}

	@Test
	public void otherGroupsEnterASecondCode() {
		ResearchMain screen = Robolectric.buildActivity(ResearchMain.class).setup().get();
		// 57 is accepted as a first code but does not unlock Offtime; the screen only shows its
		// activated text.
		enter(screen, "57");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.research_screen_activated_text).getVisibility());
		assertFalse(offtimeAccessed());
		// the gate holds: a new start goes back to the study-code screen, which remembers the code
		started();
		Robolectric.buildActivity(StartActivity.class).setup();
		assertEquals(names(ResearchMain.class), started());
		screen = Robolectric.buildActivity(ResearchMain.class).setup().get();
		// Because the first code was stored, the reopened screen hides its main text and waits for
		// the second code.
		assertEquals(View.GONE, screen.findViewById(R.id.research_screen_main_text).getVisibility());
		// Entering the first code again at the second step is refused with the invalid-code toast
		// and unlocks nothing.
		enter(screen, "57");
		assertEquals(app.getString(R.string.research_code_invalid), ShadowToast.getTextOfLatestToast());
		assertFalse(offtimeAccessed());
		// 6745 as the second code unlocks Offtime and resumes the route through StartActivity.
		enter(screen, "6745");
		assertTrue(offtimeAccessed());
		assertTrue(started().contains(StartActivity.class.getName()));
	}

	@Test
	public void wrongOrEmptyCodesAreRefused() {
		ResearchMain screen = Robolectric.buildActivity(ResearchMain.class).setup().get();
		// Empty, too-short numeric and non-numeric input each get the same toast. Resetting the
		// shadow toasts before each entry makes each check see the toast from that entry, not one
		// left from the entry before.
		for (String code : Arrays.asList("", "12", "six")) {
			ShadowToast.reset();
			enter(screen, code);
			assertEquals(app.getString(R.string.research_code_invalid), ShadowToast.getTextOfLatestToast());
		}
		// After all three refusals nothing was activated.
		assertFalse(new AppPreferences().getFlag(BooleanSetting.Activated));
		assertNull(f.c());
	}
}
