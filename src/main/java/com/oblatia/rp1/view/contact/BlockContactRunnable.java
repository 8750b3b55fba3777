/*
 * Runnable that adds one contact to the activity's current profile through the provider's
 * addContacts; it is queued on the executor when an unchecked row is tapped.
 */
package com.oblatia.rp1.view.contact;

import com.oblatia.rp1.core.contacts.Contact;

import java.util.Arrays;

final class BlockContactRunnable implements Runnable {
    private ContactListActivity activity;
    private Contact contact;

    BlockContactRunnable(ContactListActivity activity, Contact contact) {
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public final void run() {
        // Arrays.asList wraps the single contact in a fixed-size one-element list, so the same
        // bulk addContacts call also serves single taps.
        activity.contactManager.addContacts(activity.settings, Arrays.asList(contact));
    }
}
