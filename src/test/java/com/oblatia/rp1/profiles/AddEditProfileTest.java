/*
 * Opens SettingActivity on the offtime profile and drives the wizard from its menu. The edit entry
 * must open WizardActivity on the same profile, showing its name. The add entry must create a new
 * profile and show the type list. It must also write the chosen type's name, exit mode and
 * app-block flag to the profile row, and keep that profile and the profile count when the wizard
 * is recreated. Profiles.openNext follows a StartActivity hop when the menu goes through it.
 */
package com.oblatia.rp1.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatia.rp1.AppProcess;
import com.oblatia.rp1.R;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.profile.ExitMode;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.view.setting.SettingActivity;
import com.oblatia.rp1.view.wizard.WizardActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AddEditProfileTest {

	private Profile offtime;
	private SettingActivity settings;

	@Before
	public void setUp() throws Exception {
		// Profiles.enterCode leaves profile creation to the test; activateOfftime creates the
		// profile whose id is passed to SettingActivity as the profileId extra.
		Profiles.enterCode();
		offtime = AppProcess.activateOfftime();
		settings = Profiles.start(SettingActivity.class,
				new Intent(GlobalContext.getInstance(), SettingActivity.class).putExtra("profileId", offtime.getId())).get();
	}

	/**
	 * Names the fragment now in the wizard container by its simple class name, so assertions
	 * compare plain strings.
	 */
	private static String page(WizardActivity wizard) {
		Fragment page = wizard.getSupportFragmentManager().findFragmentById(R.id.wizardFragmentContainer);
		return page.getClass().getSimpleName();
	}

	@Test
	public void editFlowFromSettingsOpensTheProfile() {
		shadowOf(settings).clickMenuItem(R.id.wizardSwitchToWizard);
		WizardActivity wizard = (WizardActivity) Profiles.openNext().get();
		assertEquals("WizardProfileEditFragment", page(wizard));
		assertEquals(offtime, wizard.getCurrentProfile());
		assertEquals("Total offtime", ((TextView) wizard.findViewById(R.id.wizard_profile_name_edit)).getText().toString());
	}

	@Test
	public void addFlowAppliesTheChosenTypeAndSurvivesRecreation() {
		shadowOf(settings).clickMenuItem(R.id.wizardAddProfile);
		ActivityController<? extends Activity> controller = Profiles.openNext();
		WizardActivity wizard = (WizardActivity) controller.get();
		Profile added = wizard.getCurrentProfile();
		assertNotSame(offtime, added);
		assertEquals("WizardProfileListFragment", page(wizard));
		ListView types = (ListView) wizard.findViewById(R.id.wizard_profile_list);
		// Clicks the row at position 1 with id 1, which the test expects to be Family time;
		// getChildAt(1) returns a view only if at least two rows are laid out.
		types.performItemClick(types.getChildAt(1), 1, 1); // Family time
		// Advances the main looper by 300 ms, so tasks posted up to that delay run before the
		// fragment and the stored columns are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("WizardProfileDetailFragment", page(wizard));
		assertEquals("Family time", Profiles.column(added.getId(), "name"));
		// column returns strings, so the exit mode's numeric code is compared through
		// Integer.toString.
		assertEquals(Integer.toString(ExitMode.LONG_PRESS.code), Profiles.column(added.getId(), "persistenceLevel"));
		assertEquals("0", Profiles.column(added.getId(), "isAppBlocked"));

		// a recreated Add flow keeps editing the same new profile
		int count = ProfileProvider.getInstance().getProfileCount();
		wizard = (WizardActivity) controller.recreate().get();
		Profiles.idle();
		assertEquals(added, wizard.getCurrentProfile());
		assertEquals(count, ProfileProvider.getInstance().getProfileCount());
	}
}
