/*
 * Holds one phone contact as read from the contacts provider, with every field fixed at
 * construction. Equality and hashing use only the lookup key, while ordering uses the display
 * name, so the sorted sets ContactProvider builds keep one entry per distinct name.
 */
package com.oblatia.rp1.core.contacts;

/**
 * Domain/storage class for an Android contact
 */
public final class Contact implements Comparable
{

    public final String displayName;

    public final long id;

    public final boolean starred;

    public final String lookupKey;

    public final long photoId;

    public final long lastContacted;

    Contact(final ContactProvider contactProvider, final long id, final String displayName,
            final String lookupKey, final long photoId, final boolean starred, final int timesContacted,
            final long lastCon, final byte flags)
    {
        this(contactProvider, id, displayName, lookupKey, photoId, starred, timesContacted, lastCon);
    }

    public int compareTo(final Object o)
    {
        final Contact contact = (Contact) o;

        // Plain String ordering, so case matters: "Zoe" sorts before "adam". Neither side is null,
        // because the constructor replaces a null name with an empty string.
        return this.displayName.compareTo(contact.displayName);
    }

    private Contact(final ContactProvider provider, final long id, final String displayName,
            final String lookupKey, final long photoId, final boolean starred, final int timesContacted,
            final long lastCon)
    {
        super();
        this.id = id;
        this.displayName = displayName != null ? displayName : ""; // ensure
                                                                   // displayName
                                                                   // is not
                                                                   // null.
        this.lookupKey = lookupKey;
        this.photoId = photoId;
        this.starred = starred;
        this.lastContacted = lastCon;
    }

    public boolean equals(final Object obj)
    {
        final Contact other = (Contact) obj;

        // Contacts with the same lookup key are equal whatever their id or name, and hashCode uses
        // the same key so hashed collections agree.
        return this.lookupKey.equals(other.lookupKey);
    }

    public int hashCode()
    {
        return this.lookupKey.hashCode();
    }

    public String toString()
    {
        return "[Phone Contact '" + displayName + "': " + lookupKey + " / " + id + "]";
    }

}
