/*
 * Carries one row of a phone-number lookup: display name, matched number and lookup key, of which
 * callers read only the key. Identity comes from the lookup key alone.
 */
package com.oblatia.rp1.core.contacts;

final class ContactMatch
{

    private String displayName;

    private String number;

    public final String lookupKey;

    public ContactMatch(final ContactProvider contactProvider, final String displayName, final String number,
            final String lookupKey)
    {
        this.displayName = displayName;
        this.number = number;
        this.lookupKey = lookupKey;
    }

    @SuppressWarnings(value = { "all" })
    public boolean equals(final Object oo)
    {
        return oo instanceof ContactMatch && this.lookupKey.equals(((ContactMatch) oo).lookupKey);
    }

    public int hashCode()
    {
        // A null key hashes to zero.
        return lookupKey == null ? 0 : lookupKey.hashCode();
    }

    public String toString()
    {
        return String.format("[%s: %s, %s]", number, displayName, lookupKey);
    }
}
