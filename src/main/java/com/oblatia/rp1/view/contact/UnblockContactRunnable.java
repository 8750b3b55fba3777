/*
 * Runnable that removes one contact from the activity's current profile through removeContact; it
 * is queued on the executor when a checked row is tapped.
 */
package com.oblatia.rp1.view.contact;

import com.oblatia.rp1.core.contacts.Contact;

final class UnblockContactRunnable implements Runnable {
    private ContactListActivity activity;
    private Contact contact;

    UnblockContactRunnable(ContactListActivity activity, Contact contact) {
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public final void run() {
        // Unlike the add path, which wraps one contact in a list, removal has its own
        // single-contact call.
        activity.contactManager.removeContact(activity.settings, contact);
    }
}
