/*
 * Walks WizardActivity through its pages in Robolectric and checks both the page shown and what is
 * stored. The "type" extra chooses the flow. A page is identified by the simple class name of the
 * fragment in wizardFragmentContainer. The click helper idles after each tap, so the following
 * page check sees the result. The first test runs the FirstProfile flow from start to Finish. The
 * second opens the EditProfile flow at index 1 to test the notification-access request and its
 * result.
 */
package com.oblatia.rp1.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oblatia.rp1.AppProcess;
import com.oblatia.rp1.R;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.notification.TopNotificationService;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.view.start.StartActivity;
import com.oblatia.rp1.view.wizard.WizardActivity;
import com.oblatia.rp1.view.wizard.WizardType;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {

	@Before
	public void setUp() throws Exception {
		Profiles.enterCode();
	}

	/**
	 * Every wizard here is launched by this intent; EditProfile callers also add "profileId" and
	 * "wizardIndex".
	 */
	private static Intent intent(WizardType type) {
		return new Intent(GlobalContext.getInstance(), WizardActivity.class).putExtra("type", type);
	}

	/**
	 * Compares pages by fragment class name, so renaming a fragment class breaks these assertions.
	 */
	private static String page(WizardActivity wizard) {
		Fragment page = wizard.getSupportFragmentManager().findFragmentById(R.id.wizardFragmentContainer);
		return page.getClass().getSimpleName();
	}

	/**
	 * Idling after the click lets the page change or stored value settle before the caller
	 * asserts.
	 */
	private static void click(WizardActivity wizard, int id) {
		wizard.findViewById(id).performClick();
		Profiles.idle();
	}

	@Test
	public void firstProfileFlowSavesAndActivatesTheProfile() throws Exception {
		WizardActivity wizard = Profiles.start(WizardActivity.class, intent(WizardType.FirstProfile)).get();
		// The wizard makes its own profile when it starts; its id is used at the end to read the
		// saved columns.
		Profile profile = wizard.getCurrentProfile();
		assertEquals("WizardPlainPageFragment", page(wizard));
		// The first page has no previous page, so its Previous button is disabled.
		assertFalse(wizard.findViewById(R.id.previousButton).isEnabled());
		// back on the first page asks before leaving; Continue stays
		wizard.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave the setup?", shadowOf(exit).getTitle().toString());
		// The negative button is Continue, so the wizard must stay open.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Profiles.idle();
		assertFalse(wizard.isFinishing());

		click(wizard, R.id.nextButton);
		assertEquals("WizardProfileListFragment", page(wizard));
		click(wizard, R.id.nextButton); // nothing chosen yet
		assertEquals("Please choose an answer first.", ShadowToast.getTextOfLatestToast());
		ListView types = (ListView) wizard.findViewById(R.id.wizard_profile_list);
		// Work, tapped twice within 250 ms: the wizard goes on one page
		types.performItemClick(types.getChildAt(0), 0, 0);
		types.performItemClick(types.getChildAt(0), 0, 0);
		// Idling 300 ms, just past the 250 ms window, lets any delayed step run. The check that
		// follows finds the detail page and not the one after it, so the double tap moved the
		// wizard on only once.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("WizardProfileDetailFragment", page(wizard));
		// The first list item is the Work type, and the detail page shows its name.
		assertEquals("Work", ((TextView) wizard.findViewById(R.id.wizard_profile_list_detail_profilename)).getText().toString());
		click(wizard, R.id.previousButton);
		assertEquals("WizardProfileListFragment", page(wizard));
		// Next from the list returns to the detail page with Work still chosen. The Next after it
		// goes on to the edit page.
		click(wizard, R.id.nextButton);

		click(wizard, R.id.nextButton);
		assertEquals("WizardProfileEditFragment", page(wizard));
		((TextView) wizard.findViewById(R.id.wizard_profile_name_edit)).setText("Deep work");
		click(wizard, R.id.nextButton);
		assertEquals("WizardHideNotificationsFragment", page(wizard));
		// Answering "no" on this page is expected to store isNotificationOff as "0".
		click(wizard, R.id.wizard_profile_edit_dohidenotif_no);
		click(wizard, R.id.nextButton);
		assertEquals("WizardDoBlockFragment", page(wizard));
		// Answering "yes" here is expected to store isCallBlocked as "1".
		click(wizard, R.id.wizard_profile_edit_doesblock_yes);
		click(wizard, R.id.nextButton);
		assertEquals("WizardContactFragment", page(wizard));
		click(wizard, R.id.nextButton);
		assertEquals("WizardRestrictAppAccessFragment", page(wizard));
		click(wizard, R.id.wizard_profile_edit_doesrestrictappaccess_yes);
		click(wizard, R.id.nextButton);
		assertEquals("WizardAppFragment", page(wizard));
		// The persistence control opens a dialog instead of changing pages.
		click(wizard, R.id.wizard_app_persistenceLevel);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		click(wizard, R.id.nextButton);
		assertEquals("WizardPlainPageFragment", page(wizard));
		// The last page labels its next button Finish.
		assertEquals("Finish", ((Button) wizard.findViewById(R.id.nextButton)).getText().toString());
		click(wizard, R.id.nextButton);

		// After Finish the profile is saved with state "0", the typed name and both answers, and
		// it is the only active profile.
		assertEquals("0", Profiles.column(profile.getId(), "state"));
		assertEquals("Deep work", Profiles.column(profile.getId(), "name"));
		assertEquals("0", Profiles.column(profile.getId(), "isNotificationOff"));
		assertEquals("1", Profiles.column(profile.getId(), "isCallBlocked"));
		assertEquals(1, ProfileProvider.getInstance().getActiveCount());
		// Finishing starts StartActivity; the intent is read from the application context, not
		// from the wizard activity.
		Intent next = shadowOf(GlobalContext.getInstance()).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void grantedNotificationAccessReachesTheHidePage() throws Exception {
		Profile profile = AppProcess.activateOfftime();
		WizardActivity wizard = Profiles.start(WizardActivity.class, intent(WizardType.EditProfile)
				.putExtra("profileId", profile.getId()).putExtra("wizardIndex", 1)).get();
		assertEquals("WizardHideNotificationsFragment", page(wizard));
		click(wizard, R.id.wizard_profile_edit_dohidenotif_no);
		// "No" needs no permission, so it is stored as soon as it is clicked.
		assertEquals("0", Profiles.column(profile.getId(), "isNotificationOff"));
		click(wizard, R.id.wizard_profile_edit_dohidenotif_yes); // no access yet: asks for it
		// The dialog's positive button sends the user to the system page, and the request intent
		// is kept to answer it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Profiles.idle();
		Intent request = shadowOf(wizard).getNextStartedActivity();
		// The listener entry, made of the package name and TopNotificationService's class name, is
		// written before the result arrives, so the wizard finds access granted when it checks.
		Settings.Secure.putString(wizard.getContentResolver(), "enabled_notification_listeners",
				wizard.getPackageName() + "/" + TopNotificationService.class.getName());
		shadowOf(wizard).receiveResult(request, Activity.RESULT_OK, null);
		Profiles.idle();
		// With access granted, the earlier "yes" is stored and its radio button is checked.
		assertEquals("1", Profiles.column(profile.getId(), "isNotificationOff"));
		assertTrue(((RadioButton) wizard.findViewById(R.id.wizard_profile_edit_dohidenotif_yes)).isChecked());
	}
}
