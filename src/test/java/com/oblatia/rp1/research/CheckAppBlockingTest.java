/*
 * Checks the research screen that tests how foreground apps are detected, through the usage-stats
 * step. setUsageAccess sets the usage-stats app op for this app's uid and package. Shadow usage
 * stats stand for apps the phone has seen. The tests click the screen's test, pass and reset
 * buttons and check which parts are visible. They then check the stored AppPreferences and
 * GlobalSettings values and the services and activities that were started.
 */
package com.oblatia.rp1.research;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.oblatia.rp1.AppProcess;
import com.oblatia.rp1.R;
import com.oblatia.rp1.core.blocker.BlockerService;
import com.oblatia.rp1.core.blocker.DetectorType;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.BooleanSetting;
import com.oblatia.rp1.core.util.GlobalSettings;
import com.oblatia.rp1.view.research.CheckAppBlockingActivity;
import com.oblatia.rp1.view.research.ResearchMain;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class CheckAppBlockingTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppProcess.awaitStartUp();
		// Services started during start-up are dropped, so startedServices only lists what the
		// check screen starts.
		shadowOf(app).clearStartedServices();
	}

	/**
	 * Drains the started-service queue; a second call returns only services started after the
	 * first.
	 */
	private List<String> startedServices() {
		List<String> names = new ArrayList<String>();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			names.add(intent.getComponent().getClassName());
		}
		return names;
	}

	private static int shown(CheckAppBlockingActivity check, int id) {
		return check.findViewById(id).getVisibility();
	}

	/**
	 * The mode applies to the GET_USAGE_STATS op for this app's own uid and package name.
	 */
	private void setUsageAccess(int mode) {
		AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), mode);
	}

	@Test
	public void usageStatsAreKeptOnceUsageAccessIsGranted() {
		// MODE_DEFAULT counts as access not yet granted.
		setUsageAccess(AppOpsManager.MODE_DEFAULT);
		CheckAppBlockingActivity check = Robolectric.buildActivity(CheckAppBlockingActivity.class).setup().get();
		// running tasks tell nothing on this Android version: the usage-stats step asks for access
		assertEquals(View.VISIBLE, shown(check, R.id.checkUsageStats));
		assertEquals(app.getString(R.string.usage_dialog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// the user grants usage access, and the phone has usage stats
		setUsageAccess(AppOpsManager.MODE_ALLOWED);
		long now = System.currentTimeMillis();
		UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
		// One usage entry for this app, used in the last minute, gives the test something to
		// detect.
		shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
				.setPackageName(app.getPackageName()).setFirstTimeStamp(now - 60000).setLastTimeStamp(now).setLastTimeUsed(now).build());
		check.findViewById(R.id.usageStatsTestButton).performClick();
		assertEquals(View.VISIBLE, shown(check, R.id.checkPassed));
		// The passing detector's name is shown as "UsageStats".
		assertEquals("UsageStats", ((TextView) check.findViewById(R.id.check_appBlockingMethod)).getText().toString());

		// Passing stores the result, sets the detection method to UsageStats, starts
		// BlockerService and returns to ResearchMain.
		check.findViewById(R.id.passButton).performClick();
		assertTrue(new AppPreferences().getFlag(BooleanSetting.AppBlockingWorks));
		assertEquals(DetectorType.UsageStats, GlobalSettings.getInstance().getAppDetectionMethod());
		assertTrue(startedServices().contains(BlockerService.class.getName()));
		assertEquals(ResearchMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutUsageStatsTheCheckFailsAndCanStartAgain() {
		// No usage stats are added here, so the test button reports failure.
		CheckAppBlockingActivity check = Robolectric.buildActivity(CheckAppBlockingActivity.class).setup().get();
		check.findViewById(R.id.usageStatsTestButton).performClick();
		assertEquals(View.VISIBLE, shown(check, R.id.checkFailure));
		assertEquals(View.GONE, shown(check, R.id.checkUsageStats));
		// A failed check stores no blocking method.
		assertNull(new AppPreferences().getAppBlockingMethod());

		check.findViewById(R.id.resetButton).performClick();
		// Reset shows the usage-stats step again and leaves AppBlockingWorks false.
		assertEquals(View.VISIBLE, shown(check, R.id.checkUsageStats));
		assertFalse(new AppPreferences().getFlag(BooleanSetting.AppBlockingWorks));
	}
}
