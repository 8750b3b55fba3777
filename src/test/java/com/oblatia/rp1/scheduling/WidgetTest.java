/*
 * Checks the widget's whole path under Robolectric: a fresh widget shows the invalid layout, the
 * config activity saves a chosen duration and returns OK, the widget then shows the inherited
 * profile's name and duration, and a click starts that profile. Each step relies on the one before
 * it.
 */
package com.oblatia.rp1.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.view.widget.ConfigActivity;
import com.oblatia.rp1.view.widget.WidgetViewProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class WidgetTest extends SchedulingTestBase {

	@Test
	public void configuredWidgetStartsTheProfileForItsDuration() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(WidgetViewProvider.class, R.layout.widget_invalid);
		// not configured yet: the invalid layout
		assertEquals(app.getString(R.string.widget_invalid_text), ((TextView) ((android.view.ViewGroup) widgets.getViewFor(id)).getChildAt(0)).getText().toString());

		Activity config = Robolectric.buildActivity(ConfigActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		((Spinner) config.findViewById(R.id.widgetConfigDuration)).setSelection(1);
		config.findViewById(R.id.widgetConfigBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());

		View widget = widgets.getViewFor(id);
		assertEquals(profile.getName(), ((TextView) widget.findViewById(R.id.widgetProfileName)).getText().toString());
		// Spinner position 1, chosen above, should read as 25 minutes.
		assertEquals("25 minutes", ((TextView) widget.findViewById(R.id.widgetProfileDuration)).getText().toString());

		// Taken before the click, so it bounds the profile's start time from below.
		long before = System.currentTimeMillis();
		widget.findViewById(R.id.thewidget).performClick();
		// Runs work the click posted to the main looper before the profile is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(ProfileProvider.hasActiveProfile());
		long end = ProfileProvider.getActiveProfile().endTime;
		// 25 * 60000 = 1,500,000 ms, so with before at 1,000,000 the end must be at least
		// 2,500,000 and at most the current time plus 1,500,000.
		assertTrue(end >= before + 25 * 60000L && end <= System.currentTimeMillis() + 25 * 60000L);
	}
}
