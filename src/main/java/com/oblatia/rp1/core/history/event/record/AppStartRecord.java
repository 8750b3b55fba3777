/*
 * Records an app launch with its package name and whether it was blocked.
 */
package com.oblatia.rp1.core.history.event.record;

import android.content.ContentValues;

public final class AppStartRecord extends BaseRecord {
    public final String packageName;
    private final boolean blocked;

    public AppStartRecord(String packageName, boolean blocked) {
        this.packageName = packageName;
        this.blocked = blocked;
    }

    @Override
    public String typeName() {
        return "NAPPSTART";
    }

    @Override
    public void fillValues(ContentValues values) {
        // The key packgName is kept exactly as written; blocked is stored as a Boolean.
        values.put("packgName", packageName);
        values.put("blocked", blocked);
    }

    @Override
    public String toString() {
        // %d formats the long time, for example [AppStart pkg @ 1000].
        return String.format("[AppStart %s @ %d]", packageName, time);
    }
}
