/*
 * Runnable that passes a list of contacts to the profile provider's addContacts for the activity's
 * current profile, so the select-all bulk update runs on the activity's executor instead of in the
 * menu handler.
 */
package com.oblatia.rp1.view.contact;

import java.util.List;

// (non-inner) classes for threading

final class BlockAllRunnable implements Runnable {
    private ContactListActivity activity;
    private List contacts;

    BlockAllRunnable(ContactListActivity activity, List data) {
        this.activity = activity;
        this.contacts = data;
    }

    @Override
    public final void run() {
        // contactManager and settings are read when the task runs, not when it is queued.
        activity.contactManager.addContacts(activity.settings, contacts);
    }
}
