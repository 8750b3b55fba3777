/*
 * Sends every change in the search field to the current adapter's name filter; before contacts
 * load there is no adapter, and the text is ignored.
 */
package com.oblatia.rp1.view.contact;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {

    private ContactListActivity activity;

    SearchTextWatcher(ContactListActivity activity) {
        this.activity = activity;
    }

    public final void afterTextChanged(Editable editable) {}

    public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (activity.adapter != null && activity.adapter.getFilter() != null && charSequence != null) {
            // filter() returns at once; the list changes later, when
            // ContactNameFilter.publishResults runs.
            activity.adapter.getFilter().filter(charSequence.toString());
        }
    }
}
