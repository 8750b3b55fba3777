/*
 * Checks that a fresh install builds database version 17 with every table and view the app relies
 * on; the helper's singleton creates the schema on first open.
 */
package com.oblatia.rp1.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblatia.rp1.core.db.DatabaseHelper;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@Test
	public void freshInstallCreatesTheSchema() {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		assertEquals(17, db.getVersion());
		Set<String> names = new HashSet<String>();
		// sqlite_master lists tables and views in one place, so a single query gathers both kinds
		// of name for the membership checks below.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type IN ('table', 'view')", null);
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		for (String table : new String[] { "profile", "calendar_config", "calendar_list", "event", "profile_app",
				"profile_contact", "NEVENT", "NPROFILESTART", "NPROFILEEND", "NAPPSTART", "NAPPEND", "NCOMSTART",
				"NCOMEND", "NDEVSTART", "NDEVEND", "scores", "filteredApps", "goals", "goalState",
				"recurring_schedules" }) {
			// The table name is the assertion message, so a failure names the missing table;
			// matching is case-sensitive, so NEVENT and profile must be spelled exactly as they
			// were created.
			assertTrue(table, names.contains(table));
		}
		// the views that the insights and goals query
		for (String view : new String[] { "validAppUsage", "validFilteredAppUsage", "currentAppUsage",
				"validDeviceUsage", "dailyGoal" }) {
			// Views are run rather than looked up by name: compiling a SELECT on a view that
			// refers to a missing table or column throws, so this also proves each view is usable.
			db.rawQuery("SELECT * FROM " + view, null).close();
		}
	}
}
