/*
 * Stores filtered package names as rows of the filteredApps table under the column packgName and
 * hands out AppFilter objects bound to single packages. The database handle and listener are
 * transient, so they are left out when the store is serialized.
 */
package com.oblatia.rp1.view.habitlab;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblatia.rp1.core.db.DatabaseHelper;

import java.io.Serializable;

public final class FilteredAppStore implements Serializable {

	transient private SQLiteDatabase database;
	transient FilterChangeListener listener;

	public FilteredAppStore() {
		super();
		database = DatabaseHelper.getInstance().getWritableDatabase();
	}

	public final boolean isFiltered(String packageName) {
		Cursor cur = database.query("filteredApps", new String[] { "packgName" }, "packgName = ?",
				new String[] { packageName }, null, null, null);
		try {
			// Exactly one matching row means filtered; no row, or several, gives false.
			return cur != null && cur.getCount() == 1;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

	}

	public final boolean addFiltered(String packageName) {
		ContentValues values = new ContentValues();
		values.put("packgName", packageName);
		// insert returns -1 on failure, so true means a row was written.
		return database.insert("filteredApps", null, values) != -1;
	}

	public final boolean removeFiltered(String packageName) {
		return database.delete("filteredApps", "packgName = ?", new String[] { packageName }) == 1;
	}

	public final AppFilter forPackage(String packageName) {
		return new AppFilter(this, packageName);
	}

	public final FilteredAppStore setListener(FilterChangeListener onChangeListener) {
		this.listener = onChangeListener;
		return this;
	}
}
