/*
 * Reads phone contacts through the Android contacts provider and keeps them in static maps shared
 * by every instance: contacts by lookup key, and sets of contacts by normalized phone number.
 * reloadContacts fills both maps together and then sets loaded; until then, lookups query the
 * provider directly and cache single results by key. A content observer, registered by the first
 * instance, sets dirty on changes, and getAllContacts reloads when it sees that flag. Reads and
 * writes of the maps and of loaded happen under the static lock, and methods that call each other
 * re-enter it.
 */
package com.oblatia.rp1.core.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Used to access the mobile's contact database.
 * <p>
 * Contacts are cached in memory once loaded. Furthermore, an observer is
 * installed that marks the cache dirty when contacts change.
 */
public final class ContactProvider
{

    static
    {
        // obtains the number formatting helper used by normalizeNumber
        com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
    }

    /**
     * Maps each normalized number to a TreeSet of contacts; it stays null until a reload gets past
     * its query.
     */
    private static Map contactsByNumber;

    /**
     * Maps lookup key to Contact; filled in full by reloadContacts, or one entry at a time by
     * lookupContact while nothing is loaded.
     */
    private static Map contactsByKey = new HashMap();

    /**
     * True once a full reload has finished; while it is true, lookups answer from the maps only
     * and never query the provider.
     */
    private static boolean loaded = false;

    /**
     * Package-visible so that ContactsObserver can write it; only getAllContacts reads it, so
     * other lookups keep serving the loaded data.
     */
    static boolean dirty = true;

    private static final Uri SMS_URI = Uri.parse("content://sms/sent");

    private ContentResolver resolver;

    private Context context;

    private final static String[] columns = { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_ID,
            Contacts.STARRED, Contacts.TIMES_CONTACTED, Contacts.LAST_TIME_CONTACTED, Contacts.LOOKUP_KEY };

    /**
     * Order matters: findContactByNumber reads name, number and lookup key as columns 0, 1 and 2.
     */
    private final static String[] lookupColumns = { Phone.DISPLAY_NAME, PhoneLookup.NUMBER, Phone.LOOKUP_KEY };

    public ContactProvider(final Context context)
    {
        this.context = context;
        this.resolver = context.getContentResolver();

        // The observer is static, so only the first provider registers it, and it is never
        // replaced afterwards.
        synchronized (lock)
        {
            if (observer == null)
            {
                // we want to get informed about contact changes, so that we
                // dont always get
                // the database when requested.
                observer = new ContactsObserver(this, null);
                resolver.registerContentObserver(Contacts.CONTENT_URI, true, observer);
            }
        }
    }

    /**
     * Static initializers run before any constructor, so lock exists before the constructor above
     * uses it, although it is declared later.
     */
    private static Object lock = new Object();

    private static ContentObserver observer = null;

    public void invalidate()
    {
        synchronized (lock)
        {
            // reloadContacts sets loaded again when it completes, so it stays false only if the
            // query itself throws.
            loaded = false;

            reloadContacts();
        }
    }

    public int getContactCount()
    {
        synchronized (lock)
        {
            // Before a full load, the count comes from a provider query for contacts with a phone
            // number, and the cache is not filled; afterwards it is the number of cached contacts.
            if (!loaded)
            {
                Cursor c = null;
                try
                {
                    c = this.resolver.query(Contacts.CONTENT_URI, new String[] { Contacts.DISPLAY_NAME },
                            Contacts.HAS_PHONE_NUMBER + " = 1", null, null);

                    // A null cursor counts as zero; finally closes the cursor after getCount has
                    // been read.
                    return c != null ? c.getCount() : 0;
                }
                catch (final Exception ex)
                {
                    AppLog.warnWithError("ContactProvider", "getNumContacts", ex);
                }
                finally
                {
                    if (c != null)
                    {
                        c.close();
                    }
                }

                // Reached only when the query threw.
                return 0;
            }
            else
            {
                return contactsByKey.size();
            }
        }
    }

    /**
     * Returns all contacts that have a phone number, reloading them if they
     * are not loaded yet or have changed.
     */
    public Collection getAllContacts()
    {
        synchronized (lock)
        {
            AppLog.verbose("ContactProvider", "Getting all Phone Contacts");

            // Reloads when nothing is loaded yet or when the observer reported a change after the
            // last load.
            if (!loaded || dirty)
            {
                reloadContacts();
            }
            // This is the live values view of the shared map, so a later reload clears and refills
            // what the caller holds.
            return contactsByKey.values();
        }
    }

    /**
     * This operation loads and caches all contacts synchronously. Its callers hold the shared lock.
     */
    private void reloadContacts()
    {
        AppLog.info("ContactProvider", "Loading all contacts");

        // The key map is cleared before the query, so if the query throws, the method returns with
        // no cached contacts and loaded unchanged.
        contactsByKey.clear();
        List contacts = new ArrayList();

        Cursor c = null;
        try
        {
            // A null projection returns all columns, which readContact then looks up by name.
            c = this.resolver.query(Contacts.CONTENT_URI, null, Contacts.HAS_PHONE_NUMBER + " = 1", null,
                    Contacts.DISPLAY_NAME + " ASC");
        }
        catch (Exception e)
        {
            Analytics
                    .getInstance()
                    .logError(
                            "ccb211",
                            "content uri: " + Contacts.CONTENT_URI + "\n" + "SELECTION: " + Contacts.HAS_PHONE_NUMBER + " = 1\n"
                                    + "orderBy: " + Contacts.DISPLAY_NAME + " ASC", e);
            return;
        }

        try
        {
            while (c.moveToNext())
            {
                final Contact contact = readContact(c);
                contacts.add(contact);
                contactsByKey.put(contact.lookupKey, contact);
            }
        }
        catch (final Exception ex)
        {
            // The contacts read so far are kept, and the index is still built and loaded set.
            AppLog.error("ContactProvider", "getAllContacts error: " + ex.getMessage() + " -> "
                    + AppLog.getStackTrace(ex));
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }

        // build number index
        contactsByNumber = buildNumberIndex(contacts);

        // Both flags change only after the number index exists, so whenever loaded is true
        // contactsByNumber is non-null.
        loaded = true;
        dirty = false;
    }

    /**
     * Reads every row of the Phone data table, normalizes its number and files the owning contact
     * under it. Example: with SIM country US, "(212) 555-0100" and "+1 212 555 0100" both become
     * "+12125550100" and share one set.
     */
    private Map buildNumberIndex(final List contacts)
    {
        final Map idx = new HashMap();

        Cursor c = null;
        try
        {
            final Uri uri = Phone.CONTENT_URI;

            final String[] numCol = new String[] { Phone.NUMBER, Phone.DISPLAY_NAME, Phone.CONTACT_ID };

            c = this.context.getContentResolver().query(uri, numCol, null, null, null);

            while (c != null && c.moveToNext())
            {
                final String number = c.getString(0);

                if (number == null)
                {
                    AppLog.warn("ContactProvider", "Contact had no number");
                    continue;
                }

                final String nnumber = normalizeNumber(number);

                final long cid = c.getLong(2);

                // Scans all contacts for each phone row, matching on contact id; a row whose
                // contact is not in the list adds nothing.
                for (final Iterator it = contacts.iterator(); it.hasNext();)
                {
                    final Contact contact = (Contact) it.next();
                    if (contact.id == cid)
                    {
                        // found the one
                        Set nums = (Set) idx.get(nnumber);
                        if (nums == null)
                        {
                            // A TreeSet orders by Contact.compareTo, that is by display name, so a
                            // contact listed twice under one number is stored once, and so is a
                            // second contact with the same name.
                            nums = new TreeSet();
                            idx.put(nnumber, nums);
                        }
                        nums.add(contact);
                    }
                }
            }
        }
        catch (final Exception ex)
        {
            // An error ends the scan; the numbers indexed before it are kept and returned.
            AppLog.warnWithError("ContactProvider", "lookupNumber", ex);
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }

        return idx;
    }

    public Collection getContactsByNumber(final String number)
    {
        synchronized (lock)
        {
            final Collection retval;

            // A null number gives a new empty list rather than null.
            if (number == null)
            {
                retval = new ArrayList();
            }
            else
            {
                // Only loaded is checked here, not dirty, so a changed contact list is picked up
                // only through getAllContacts or invalidate.
                if (!loaded)
                {
                    reloadContacts();
                }

                final String cnumber = normalizeNumber(number);
                // The index stays null if no load has succeeded yet, e.g. without contacts access.
                if (contactsByNumber != null && contactsByNumber.containsKey(cnumber))
                {
                    // The index's own set is returned, not a copy.
                    retval = (Collection) contactsByNumber.get(cnumber);
                }
                else
                {
                    retval = new ArrayList();
                }
            }
            return retval;
        }
    }

    /**
     * Note: When searching for contact by phone number, force normalization to
     * happens.
     */
    public Contact findContactByNumber(final String number0)
    {
        synchronized (lock)
        {
            if (number0 == null)
            {
                return null;
            }

            final String number = normalizeNumber(number0);

            if (loaded)
            {
                // the fast way:
                final Set contacts = (Set) contactsByNumber.get(number);
                Contact contact = null;
                // The first element of the TreeSet is the contact with the smallest display name,
                // so with "Bea" and "Ann" on one number, "Ann" is returned.
                if (contacts != null && !contacts.isEmpty())
                {
                    // could find more: use the first one.
                    contact = (Contact) contacts.iterator().next();
                }

                return contact;
            }
            else
            {
                // Before a full load, the provider's phone lookup matches the number; the
                // normalized form is encoded into the path, so a leading + goes in as %2B.
                final Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

                Cursor c = null;
                try
                {
                    c = this.context.getContentResolver().query(lookupUri, lookupColumns, null, null, null);

                    if (c != null)
                    {
                        if (c.moveToFirst())
                        {
                            final ContactMatch cmatch = new ContactMatch(this, c.getString(0), c.getString(1), c
                                    .getString(2));

                            AppLog.debug("ContactProvider", "findMatching: " + cmatch);

                            // Only the lookup key of the first matching row is used; lookupContact
                            // re-enters the lock, which Java monitors allow.
                            final Contact contact = lookupContact(cmatch.lookupKey);
                            return contact;
                        }
                    }
                }
                catch (final Exception ex)
                {
                    AppLog.warnWithError("ContactProvider", "lookupNumber", ex);
                }
                finally
                {
                    if (c != null)
                    {
                        c.close();
                    }
                }
            }

            // Reached when no row matches, the cursor is null or the query throws.
            return null;
        }
    }

    private static String normalizeNumber(final String number0)
    {
        String number = number0;

        // Without a SIM country the number is returned unchanged, since the country serves as the
        // parse region for numbers without a leading +.
        final String countryCode = CommonUtils.getSimCountryCode();

        if (!TextUtils.isEmpty(countryCode))
        {
            try
            {
                final com.google.i18n.phonenumbers.PhoneNumberUtil phoneUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();

                // E164 is a + followed by country code and digits, with no spacing; an unparsable
                // number is kept as given.
                final String cured = phoneUtil.format(phoneUtil.parse(number, countryCode), PhoneNumberFormat.E164);

                if (!TextUtils.isEmpty(cured))
                {
                    number = cured;
                }
            }
            catch (final com.google.i18n.phonenumbers.NumberParseException ex)
            {
                // unparsable numbers are kept as they are
            }
        }

        return number;
    }

    /**
     * Keys with no contact are skipped, so the list can be shorter than the input; its order
     * follows the collection's iterator.
     */
    public List getContactsByLookupKeys(final Collection lookupKeys)
    {
        final List rlist = new ArrayList();
        for (final Iterator it = lookupKeys.iterator(); it.hasNext();)
        {
            final String key = (String) it.next();
            final Contact contact = lookupContact(key);
            if (contact != null)
            {
                rlist.add(contact);
            }
        }
        return rlist;
    }

    /**
     * Find contact by lookup key. If none is found, the key is matched as a
     * phone number.
     */
    public Contact findContact(final String key)
    {
        Contact contact = lookupContact(key);

        if (contact == null)
        {
            // try number matching:
            contact = findContactByNumber(key);
        }

        return contact;
    }

    private Contact lookupContact(final String lookupKey)
    {
        synchronized (lock)
        {
            AppLog.debug("ContactProvider", "lookup " + lookupKey);

            Contact contact = null;

            // its fast.
            if (loaded)
            {
                // While loaded, a missing key gives null without a provider query, even for a
                // contact added after the load.
                return (Contact) contactsByKey.get(lookupKey);
            }
            else
            {
                // The lookup URI with the key appended resolves that key to its contact row.
                final Uri lookupUri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey);
                Cursor c = null;
                try
                {
                    c = this.resolver.query(lookupUri, columns, null, null, null);

                    if (c != null)
                    {
                        if (c.moveToFirst())
                        {
                            contact = readContact(c);
                            AppLog.debug("ContactProvider", "lookup contact: " + contact);
                            // The entry goes into the shared key map, but this branch never reads
                            // that map, so later calls still query until a full load clears and
                            // refills it.
                            contactsByKey.put(lookupKey, contact);
                        }
                    }
                }
                catch (final Exception ex)
                {
                    // lookup failures are ignored; no contact is returned
                    contact = null;
                }
                finally
                {
                    if (c != null)
                    {
                        c.close();
                    }
                }
            }

            return contact;
        }
    }

    /**
     * Reads columns by name, so the cursor must carry all seven columns listed in columns; starred
     * is any non-zero value.
     */
    private Contact readContact(final Cursor cursor)
    {
        final long id = cursor.getLong(cursor.getColumnIndex(Contacts._ID));
        final String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
        final long photo_id = cursor.getLong(cursor.getColumnIndex(Contacts.PHOTO_ID));
        final boolean starred = cursor.getInt(cursor.getColumnIndex(Contacts.STARRED)) != 0;
        final int timesContacted = cursor.getInt(cursor.getColumnIndex(Contacts.TIMES_CONTACTED));
        final long lastContacted = cursor.getLong(cursor.getColumnIndex(Contacts.LAST_TIME_CONTACTED));
        final String lookupId = cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
        return new Contact(this, id, name, lookupId, photo_id, starred, timesContacted, lastContacted, (byte) 0);
    }

}
