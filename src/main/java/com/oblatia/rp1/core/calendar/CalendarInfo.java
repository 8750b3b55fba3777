/*
 * Immutable description of one calendar (id, display name, account); only classes in this package
 * can create one.
 */
package com.oblatia.rp1.core.calendar;

// Meant to be used as a struct
public final class CalendarInfo {

    public final long calendarId;
    public final String displayName;
    public final String accountName;

    CalendarInfo(CalendarProvider calendarProvider, long calendarId, String displayName, String accountName) {
        this.calendarId = calendarId;
        this.displayName = displayName;
        this.accountName = accountName;
    }
}
