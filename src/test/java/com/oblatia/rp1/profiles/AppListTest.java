/*
 * Installs two launcher apps into the shadow package manager and drives AppListActivity for the
 * offtime profile. A search narrows the list, a click stores the app in the profile_app table, and
 * the select-all and deselect-all menu items store and remove the rows. Checks poll with
 * Profiles.waitFor, which idles the main looper between tries, because the list and the stored
 * rows appear later than the actions that cause them.
 */
package com.oblatia.rp1.profiles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblatia.rp1.AppProcess;
import com.oblatia.rp1.R;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.db.DatabaseHelper;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.view.app.AppListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

	private Profile profile;

	@Before
	public void setUp() throws Exception {
		Profiles.enterCode();
		profile = AppProcess.activateOfftime();
		install("com.example.maps", "Maps");
		install("com.example.notes", "Notes");
	}

	/**
	 * Registers the package together with a .Main activity that has a MAIN and LAUNCHER intent
	 * filter, so a launcher query finds the app; nonLocalizedLabel supplies the label without
	 * resources.
	 */
	private static void install(String packageName, String label) {
		ShadowPackageManager pm = shadowOf(GlobalContext.getInstance().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		pm.installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
	}

	/**
	 * Counts profile_app rows that pair this test's profile with the given package; the assertions
	 * expect 0 or 1.
	 */
	private long stored(String packageName) {
		return DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance().getReadableDatabase(), "profile_app",
				"profileId = ? AND packageName = ?", new String[] { Long.toString(profile.getId()), packageName });
	}

	@Test
	public void searchedAppIsStoredAndSelectAllOrNone() throws Exception {
		final AppListActivity apps = Profiles.start(AppListActivity.class,
				new Intent(GlobalContext.getInstance(), AppListActivity.class)).get();
		final ListView list = (ListView) apps.findViewById(R.id.applistView);
		apps.findViewById(R.id.appListSearchToggle).performClick(); // search all apps
		// The adapter is checked for null first because it is polled right after the activity
		// starts; a count of two means both installed apps are listed.
		Profiles.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		((EditText) apps.findViewById(R.id.appSearchEdit)).setText("no");
		// After typing "no", only Notes should match; both the adapter count and the laid-out
		// child count must be 1 before the first child is read.
		Profiles.waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		assertEquals("Notes", ((TextView) list.getChildAt(0).findViewById(R.id.appListItemLabel)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Profiles.waitFor(() -> stored("com.example.notes") == 1);
		// Maps was never clicked, so its count must still be 0.
		assertEquals(0, stored("com.example.maps"));

		((EditText) apps.findViewById(R.id.appSearchEdit)).setText("");
		Profiles.waitFor(() -> list.getAdapter().getCount() == 2);
		shadowOf(apps).clickMenuItem(R.id.menuSelectAll);
		// Notes, selected before, is counted once
		Spinner filter = (Spinner) apps.findViewById(R.id.appType);
		// The third spinner item shows the selected count. After select-all it must equal the full
		// adapter count, 2, which holds only if Notes, already selected, is not counted twice.
		assertEquals(apps.getString(R.string.app_type_selected, list.getAdapter().getCount()), filter.getItemAtPosition(2));
		Profiles.waitFor(() -> stored("com.example.maps") == 1);
		shadowOf(apps).clickMenuItem(R.id.menuDeselectAll);
		// Deselect-all must remove the rows of both apps, so the sum falls to 0.
		Profiles.waitFor(() -> stored("com.example.maps") + stored("com.example.notes") == 0);
	}
}
