/*
 * Lists the three contact lists that the spinner can show; each code equals both the spinner
 * position and the constant's ordinal.
 */
package com.oblatia.rp1.view.contact;

enum ContactFilterType {
    FavoriteContacts(0), AllContacts(1), SelectedContacts(2);

    public final int code;

    ContactFilterType(int code) {
        this.code = code;
    }

    public static ContactFilterType fromIndex(int index) {
        if (index < 0 || index >= ContactFilterType.values().length) {
            // Out-of-range positions fall back to DEFAULT; for example, 3 or -1 gives
            // FavoriteContacts.
            return DEFAULT;
        } else {
            return ContactFilterType.values()[index];
        }
    }

    public static ContactFilterType DEFAULT = FavoriteContacts;
}
