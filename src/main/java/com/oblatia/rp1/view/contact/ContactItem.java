/*
 * Wraps a contact for one list row with a mutable checked flag, which the adapter reads to draw
 * the row and the click listener toggles.
 */
package com.oblatia.rp1.view.contact;

import com.oblatia.rp1.core.contacts.Contact;

import java.io.Serializable;

// ====================================================================
//                                 DOMAIN: CONTACT
// ====================================================================
public final class ContactItem implements Serializable {

    public final Contact contact;
    private boolean checked;

    public ContactItem(Contact contact) {
        this.contact = contact;
    }

    public final boolean isChecked() {
        return this.checked;
    }

    /**
     * Returns this so creation and flag setting chain, as in new ContactItem(c).setChecked(true).
     */
    public final ContactItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public final boolean hasImage() {
        // A photoId of 0 counts as no photo, and the adapter then shows the default picture.
        return contact.photoId != 0;
    }
}
