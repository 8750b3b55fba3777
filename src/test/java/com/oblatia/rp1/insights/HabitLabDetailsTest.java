/*
 * Logs a screen session and two app sessions, then opens the details from the score card of MyDay.
 * It checks that the score ring shows today's score and that the apps tab charts both apps, the
 * longer one first. Hiding that app from its popup menu adds it to filteredApps and leaves one
 * bar.
 */
package com.oblatia.rp1.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.db.DatabaseHelper;
import com.oblatia.rp1.core.facts.ScoreCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class HabitLabDetailsTest {

	@Test
	public void appsTabChartsTheAppsAndHidesOneOnRequest() throws Exception {
		Application app = Insights.freshApp();
		Insights.enter(app);
		long now = System.currentTimeMillis();
		// The screen session starts before either app session, which both run from 5 minutes ago
		// to 1 minute ago.
		Insights.log("devStart", now - 600000L, "NDEVSTART", "period", 0);
		for (String pkg : new String[] { "org.example.game", "org.example.chat" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			shadowOf(app.getPackageManager()).installPackage(info);
			long start = Insights.log("appStart", now - 300000L, "NAPPSTART", "packgName", pkg, "blocked", 0);
			// The game gets 180 s and the chat 60 s, so the game is the first bar.
			Insights.log("appEnd", now - 60000L, "NAPPEND", "period", pkg.endsWith("game") ? 180 : 60, "appStartId", start);
		}

		// the details open from a card of my day, a day on the score ring
		Activity activity = Insights.openScreen(app, "MyDay");
		activity.findViewById(R.id.habitlab_main_score_item).performClick();
		String todayScore = Integer.toString(ScoreCalculator.getTodayScore());
		// The score is filled in asynchronously, so the test waits until the view exists and shows
		// the calculated value.
		Insights.idleUntil(() -> activity.findViewById(R.id.pie_chart_score) != null
				&& todayScore.equals(((TextView) activity.findViewById(R.id.pie_chart_score)).getText().toString()));
		assertEquals(todayScore, ((TextView) activity.findViewById(R.id.pie_chart_score)).getText().toString());
		activity.findViewById(R.id.habitlab_navbar_apps_button).performClick();
		Insights.idle();
		ViewGroup items = (ViewGroup) activity.findViewById(R.id.bar_chart_items);
		assertEquals(2, items.getChildCount());
		assertEquals("org.example.game", ((TextView) items.getChildAt(0).findViewById(R.id.item_name)).getText().toString());

		items.getChildAt(0).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The popup's listener is called directly with its first item, the option that hides the
		// app.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
		Insights.idle();
		assertEquals(1, DatabaseUtils.longForQuery(DatabaseHelper.getInstance().getReadableDatabase(),
				"SELECT count(*) FROM filteredApps WHERE packgName = 'org.example.game'", null));
		items = (ViewGroup) activity.findViewById(R.id.bar_chart_items);
		assertEquals(1, items.getChildCount());
	}
}
