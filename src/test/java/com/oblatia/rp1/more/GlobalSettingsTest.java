/*
 * Clicks the controls of GlobalSettingsActivity and reads back GlobalSettings. It covers the
 * app-filter switch, the habit-logging switch, which must start BlockerService when turned back
 * on, and the detection spinner, which must store the method and show a restart toast.
 */
package com.oblatia.rp1.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.blocker.BlockerService;
import com.oblatia.rp1.core.blocker.DetectorType;
import com.oblatia.rp1.core.facts2.FactManager;
import com.oblatia.rp1.core.util.GlobalSettings;
import com.oblatia.rp1.view.globalsettings.GlobalSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GlobalSettingsTest {

	@Test
	public void controlsEditTheGlobalSettings() {
		GlobalSettingsActivity activity = Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get();
		GlobalSettings settings = GlobalSettings.getInstance();

		CheckBox filterApps = (CheckBox) activity.findViewById(R.id.globalSettingsFilterAppsSwitch);
		assertTrue(filterApps.isChecked());
		filterApps.performClick();
		assertFalse(settings.isFilterApps());
		// Turning the filter off must also clear the static FactManager.useFilteredTable flag, not
		// only the setting.
		assertFalse(FactManager.useFilteredTable);

		// habit logging goes through setHabitLogging: turning it back on starts the blocker service
		CheckBox habitLogging = (CheckBox) activity.findViewById(R.id.globalSettingsHabitLoggingSwitch);
		habitLogging.performClick();
		assertFalse(settings.isHabitLogging());
		habitLogging.performClick();
		assertTrue(settings.isHabitLogging());
		Intent service;
		// The application may start other services too, so the loop pops started services until it
		// reaches BlockerService; each pass consumes an intent from the queue.
		do {
			service = shadowOf(activity.getApplication()).getNextStartedService();
		} while (!BlockerService.class.getName().equals(service.getComponent().getClassName()));

		((Spinner) activity.findViewById(R.id.globalSettingsDetectionSpinner)).setSelection(DetectorType.Processes.ordinal());
		// The selection listener runs through the main looper, which is idled before the setting
		// and the toast are read. The enum ordinal is used as the spinner position, so the spinner
		// items must follow DetectorType's order.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DetectorType.Processes, settings.getAppDetectionMethod());
		assertEquals(activity.getString(R.string.detection_method_restart), ShadowToast.getTextOfLatestToast());
	}
}
