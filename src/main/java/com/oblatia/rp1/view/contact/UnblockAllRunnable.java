/*
 * Runnable that passes a list of contacts to the profile provider's removeContacts for the
 * activity's current profile; deselect-all queues it on the executor.
 */
package com.oblatia.rp1.view.contact;

import java.util.List;

final class UnblockAllRunnable implements Runnable {
    private ContactListActivity activity;
    private List contacts;

    UnblockAllRunnable(ContactListActivity activity, List data) {
        this.activity = activity;
        this.contacts = data;
    }

    @Override
    public final void run() {
        activity.contactManager.removeContacts(activity.settings, contacts);
    }
}
