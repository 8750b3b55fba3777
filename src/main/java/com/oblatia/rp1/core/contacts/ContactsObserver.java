/*
 * Sets ContactProvider.dirty when contacts change so the next getAllContacts reloads; a self
 * change sets it false instead.
 */
package com.oblatia.rp1.core.contacts;

import android.database.ContentObserver;
import android.os.Handler;

import com.oblatia.rp1.core.util.AppLog;

final class ContactsObserver extends ContentObserver
{

    ContactsObserver(final ContactProvider contactProvider, final Handler handler)
    {
        super(null);
    }

    @Override
    public void onChange(final boolean selfChange)
    {
        AppLog.debug("ContactProvider", "contacts dirty");
        ContactProvider.dirty = !selfChange;
    }
}
