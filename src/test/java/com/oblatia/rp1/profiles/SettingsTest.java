/*
 * Drives the profile settings screens in Robolectric and checks what each change leaves in the
 * profile store. setUp enters the code and activates the offtime profile before every test. A test
 * then opens SettingActivity or SettingAutoreplyActivity with a "profileId" extra, changes
 * widgets, and reads stored columns back through Profiles.column. The storing tests pause the
 * activity controller before they read, because the values are expected to be written on pause.
 * Profiles.idle is called after widget changes and before the checks that depend on them.
 */
package com.oblatia.rp1.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.oblatia.rp1.AppProcess;
import com.oblatia.rp1.R;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.profile.BlockingMode;
import com.oblatia.rp1.core.profile.ExitMode;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.profile.ProfileType;
import com.oblatia.rp1.core.profile.RingerMode;
import com.oblatia.rp1.view.app.AppListActivity;
import com.oblatia.rp1.view.calendar.CalendarSettingActivity;
import com.oblatia.rp1.view.contact.ContactListActivity;
import com.oblatia.rp1.view.setting.SettingActivity;
import com.oblatia.rp1.view.setting.SettingAutoreplyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Profile activated in setUp; the first, second and fourth tests open their screens on its id
	 * and read its columns, while the back-press test uses a profile of its own.
	 */
	private Profile profile;

	@Before
	public void setUp() throws Exception {
		// The code is entered before the offtime profile is activated, and both run again for
		// every test, so no test sees another's edits.
		Profiles.enterCode();
		profile = AppProcess.activateOfftime();
	}

	/**
	 * Finds buttons by their visible text against a string resource rather than by id. Every
	 * touchable Button with that text is clicked, then one started intent is taken and its target
	 * class name is returned.
	 */
	private static String startedBy(SettingActivity settings, int buttonText) {
		for (View button : settings.getWindow().getDecorView().getTouchables()) {
			if (button instanceof android.widget.Button && ((android.widget.Button) button).getText().toString().equals(settings.getString(buttonText))) {
				button.performClick();
			}
		}
		// Taking the intent consumes it, so each of the three calls in the linking test reads the
		// screen its own click opened.
		return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void settingsStoreEachFieldOfTheProfile() {
		ActivityController<SettingActivity> controller = Profiles.start(SettingActivity.class,
				new Intent(GlobalContext.getInstance(), SettingActivity.class).putExtra("profileId", profile.getId()));
		SettingActivity settings = controller.get();
		// a profile added from the menu and left in the wizard does not take this screen over
		shadowOf(settings).clickMenuItem(R.id.wizardAddProfile);
		Profiles.openNext();
		// Pause and resume stand for coming back from the wizard; the name assertion below then
		// shows which profile the screen still holds.
		controller.pause().resume();
		Profiles.idle();
		EditText name = (EditText) settings.findViewById(R.id.settingProfileNameEdit);
		assertEquals("Total offtime", name.getText().toString());
		((CheckBox) settings.findViewById(R.id.settingProfileBlockCallsSwitch)).setChecked(false);
		((CheckBox) settings.findViewById(R.id.settingProfileSoftblockSwitch)).setChecked(true);
		((Spinner) settings.findViewById(R.id.settingProfilePersistence)).setSelection(2);
		((Spinner) settings.findViewById(R.id.settingProfileRingtone)).setSelection(2);
		((Spinner) settings.findViewById(R.id.settingProfileSendAutoreplySpinner)).setSelection(4);
		// The test expects position 2 of the persistence spinner to store ExitMode.NO_EXIT,
		// position 2 of the ringtone spinner RingerMode.MUTED, and position 4 of the autoreply
		// spinner BlockingMode.OFF, as the column checks below confirm.
		Profiles.idle();
		// With autoreply set to OFF, the message layout must be hidden.
		assertEquals(View.GONE, settings.findViewById(R.id.settingProfileSendAutoreplyMessageLayout).getVisibility());
		name.setText("Evening");
		// Every column below is read only after this pause, which is when the screen is expected
		// to write its fields.
		controller.pause();

		// Flags are stored as the text "0" or "1", and mode columns as the decimal text of the
		// enum's code.
		assertEquals("0", Profiles.column(profile.getId(), "isCallBlocked"));
		assertEquals("1", Profiles.column(profile.getId(), "isSoftblock"));
		assertEquals(Integer.toString(ExitMode.NO_EXIT.code), Profiles.column(profile.getId(), "persistenceLevel"));
		assertEquals(Integer.toString(RingerMode.MUTED.code), Profiles.column(profile.getId(), "ringtoneLevel"));
		assertEquals(Integer.toString(BlockingMode.OFF.code), Profiles.column(profile.getId(), "autoreplyLevel"));
		assertEquals("Evening", Profiles.column(profile.getId(), "name"));
	}

	@Test
	public void settingsLinkToListsAndDeleteTheProfile() {
		SettingActivity settings = Profiles.start(SettingActivity.class,
				new Intent(GlobalContext.getInstance(), SettingActivity.class).putExtra("profileId", profile.getId())).get();
		// Each list button opens its own screen: apps, contacts and the calendar settings, checked
		// in that order.
		assertEquals(AppListActivity.class.getName(), startedBy(settings, R.string.setting_select_apps));
		assertEquals(ContactListActivity.class.getName(), startedBy(settings, R.string.setting_select_contacts));
		assertEquals(CalendarSettingActivity.class.getName(), startedBy(settings, R.string.setting_calendar));

		settings.findViewById(R.id.settingProfileDeleteButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Deleting takes two steps: the delete button only opens a confirmation dialog, and its
		// positive button does the delete.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Profiles.idle();
		// A deleted profile stays in the table with state "1". A profile saved by the wizard has
		// "0", as WizardTest checks.
		assertEquals("1", Profiles.column(profile.getId(), "state"));
		// The deleted profile must no longer be the selected one.
		assertNotEquals(profile, ProfileProvider.getInstance().getSelectedProfile());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void backLeavesTheSettingsOfAProfileThatIsNotSelected() {
		ProfileProvider provider = ProfileProvider.getInstance();
		// A WORK profile is made and activated; the offtime profile from setUp stays the selected
		// one.
		Profile work = provider.createProfile();
		provider.applyProfileType(work, ProfileType.WORK);
		provider.activateProfile(work);
		Intent intent = new Intent(GlobalContext.getInstance(), SettingActivity.class).putExtra("profileId", work.getId());
		SettingActivity settings = Profiles.start(SettingActivity.class, intent).get();
		// The name field still holds the profile's own name, so the duplicate-name check passes
		// and back closes the screen.
		settings.onBackPressed();
		assertTrue("back with the profile's own name did not close the screen", settings.isFinishing());

		// the name of another profile (here the selected one) still keeps the screen open
		settings = Profiles.start(SettingActivity.class, intent).get();
		((EditText) settings.findViewById(R.id.settingProfileNameEdit)).setText("Total offtime");
		// The name now matches the offtime profile, so back must show the prefs_profile_name_used
		// toast instead of leaving.
		settings.onBackPressed();
		assertEquals(settings.getString(R.string.prefs_profile_name_used), ShadowToast.getTextOfLatestToast());
		assertFalse(settings.isFinishing());
	}

	@Test
	public void autoreplyScreenSetsModeAndText() {
		ActivityController<SettingAutoreplyActivity> controller = Profiles.start(SettingAutoreplyActivity.class,
				new Intent(GlobalContext.getInstance(), SettingAutoreplyActivity.class).putExtra("profileId", profile.getId()));
		SettingAutoreplyActivity screen = controller.get();
		Spinner mode = (Spinner) screen.findViewById(R.id.settingProfileSendAutoreplySpinner);
		// Position 0 of this spinner is expected to store BlockingMode.ALL, as the check below
		// shows.
		assertEquals(1, mode.getSelectedItemPosition()); // ONLY_MOBILE, the new profile's mode
		mode.setSelection(0);
		((EditText) screen.findViewById(R.id.settingProfileSendAutoreplyEdit)).setText("Back at six.");
		Profiles.idle();
		// Mode and message are read only after the pause that saves them.
		controller.pause();
		assertEquals(Integer.toString(BlockingMode.ALL.code), Profiles.column(profile.getId(), "autoreplyLevel"));
		assertEquals("Back at six.", Profiles.column(profile.getId(), "replymsg"));
	}
}
