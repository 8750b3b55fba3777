/*
 * Switches the activity's filter when the user picks a spinner entry, mapping the position through
 * ContactFilterType.fromIndex.
 */
package com.oblatia.rp1.view.contact;

import android.view.View;
import android.widget.AdapterView;

import com.oblatia.rp1.core.util.AppLog;

final class FilterTypeSelectedListener implements AdapterView.OnItemSelectedListener {
    private ContactListActivity activity;

    FilterTypeSelectedListener(ContactListActivity activity) {
        this.activity = activity;
    }

    public final void onItemSelected(AdapterView adapterView, View view, int position, long itemId) {
        AppLog.debug("CONTACTLIST", String.format("onItemSelected pos:%s id:%s", position, itemId));
        AppLog.debug("CONTACTLIST", String.format("filterType:%s", activity.filterType));

        // Selections that arrive before LoadContactsTask finishes, such as one caused by
        // onCreate's setSelection, are logged and dropped, because the collections are still null.
        if (!activity.initialized) {
            AppLog.debug("CONTACTLIST", "contacts not yet initialized, aborting item selected");
        } else {

            activity.setFilterType(ContactFilterType.fromIndex(position));
        }
    }

    @Override
    public void onNothingSelected(AdapterView adapterView) {
    }
}
