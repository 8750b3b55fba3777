/*
 * Logs three screen sessions and one app session, opens MyDay, and dismisses the three first-run
 * tips in turn. It checks the device access count, the top app with its number, and that the share
 * menu sends the text through a chooser.
 */
package com.oblatia.rp1.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.oblatia.rp1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HabitLabMainTest {

	@Test
	public void myDayShowsTheFactsOfToday() throws Exception {
		Application app = Insights.freshApp();
		Insights.enter(app);
		PackageInfo game = new PackageInfo();
		game.packageName = "org.example.game";
		shadowOf(app.getPackageManager()).installPackage(game);
		long now = System.currentTimeMillis();
		// Screen sessions start 3, 2 and 1 minutes ago, giving the access count of 3.
		for (int i = 3; i > 0; i--) {
			Insights.log("devStart", now - i * 60000L, "NDEVSTART", "period", 0);
		}
		long start = Insights.log("appStart", now - 120000L, "NAPPSTART", "packgName", "org.example.game", "blocked", 0);
		// A single 60-second session makes the game the top app, with 1 as its number.
		Insights.log("appEnd", now - 60000L, "NAPPEND", "period", 60, "appStartId", start);

		Activity activity = Insights.openScreen(app, "MyDay");
		// the first-run tips come first
		activity.findViewById(R.id.habitlab_overlay_1_button).performClick();
		activity.findViewById(R.id.habitlab_overlay_2_button).performClick();
		activity.findViewById(R.id.habitlab_overlay_3_button).performClick();
		Insights.idle();
		assertEquals(View.GONE, activity.findViewById(R.id.habitlab_overlay_3).getVisibility());
		assertEquals("3", text(activity, R.id.habitlab_main_device_access_number));
		assertEquals("1", text(activity, R.id.habitlab_main_top_app_number));
		assertTrue(text(activity, R.id.habitlab_main_top_app_name).contains("org.example.game"));

		// the menu shares the insights as a text
		shadowOf(activity).clickMenuItem(R.id.menu_action_share);
		// The share action starts a chooser, which carries the real send intent in EXTRA_INTENT.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(app.getString(R.string.habitlab_share_text), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
