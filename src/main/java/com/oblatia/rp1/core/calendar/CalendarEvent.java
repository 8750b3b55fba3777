/*
 * Immutable record of one calendar event linked to a profile; only classes in this package can
 * create one, because the constructor is package-private. toString formats the record for logs.
 */
package com.oblatia.rp1.core.calendar;

import java.util.Date;

// Meant to be used as a struct
public final class CalendarEvent {

    public final long eventId;
    public final long profileId;
    public final String title;
    public final String calendarName;
    public final long startTime;
    public final long endTime;

    CalendarEvent(CalendarProvider calendarProvider, long eventId, long profileId, String title, String calendarName, long startTime, long endTime) {
        this.eventId = eventId;
        this.profileId = profileId;
        this.title = title;
        this.calendarName = calendarName;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public final String toString() {
        // Date treats startTime and endTime as epoch milliseconds. The output reads like "Work
        // 'Standup' id:5 @ <start date> -> <end date>, profile: 3".
        return calendarName + " '" + title + "' id:" + eventId + " @ " + new Date(startTime).toString() + " -> " + new Date(endTime).toString() + ", profile: " + profileId;
    }
}
