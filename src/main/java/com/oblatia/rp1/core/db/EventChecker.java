/*
 * Detects and repairs broken start/end pairing in the nevent log of the database shared through
 * DatabaseHelper. repairEvents looks at the newest AppStart/AppEnd row and the newest
 * DevStart/DevEnd row. Where a start is the newest, it builds a matching end EventEntry timed from
 * the AliveBeacon's last beat, and it returns these entries without writing them. checkConsistency
 * replays the events after a given time in time order, tracking two open/closed flags, and reports
 * whether recordIssue counted any ConsistencyIssue.
 */
package com.oblatia.rp1.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.oblatia.rp1.core.history.event.EventType;
import com.oblatia.rp1.core.history.event.record.AppEndRecord;
import com.oblatia.rp1.core.history.event.record.DevEndRecord;
import com.oblatia.rp1.core.history.event.record.EventEntry;
import com.oblatia.rp1.core.util.AliveBeacon;
import com.oblatia.rp1.core.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EventChecker {

    /**
     * Writable handle from the DatabaseHelper singleton, fetched once in the constructor and used
     * by every query here.
     */
    private SQLiteDatabase database;
    /**
     * Supplies the last beat time that repairEvents uses as the end time of the events it builds.
     */
    private AliveBeacon clock;

    public EventChecker() {
        database = DatabaseHelper.getInstance().getWritableDatabase();
        clock = AliveBeacon.getAlive();
    }

    /**
     * Returns the type of the most recent event of the two given types, or null if there is none
     */
    private String findLastEvent(String startEventString, String endEventString, ContentValues outputVals) {
        AppLog.debug("DBChecker", "getLastEventOf " + startEventString + ", " + endEventString);

        // May as well just get the most recent event for the supplied types
        final String getLastApp = "SELECT * FROM nevent WHERE type IN (?, ?) ORDER BY time DESC LIMIT 1;";
        // Both types are bound as parameters, and only the newest row by time is fetched. Its
        // columns are copied into the caller's outputVals so the caller can read the id. The
        // returned type tells which of the two types it was.
        Cursor c = database.rawQuery(getLastApp, new String[]{startEventString, endEventString});

        if (c == null) {
            AppLog.warn("DBChecker", "Null cursor");
            return null;
        }

        try {
            // If there is no row of either type, null is returned, which repairEvents treats like
            // a closed pair.
            if (c.getCount() == 0 || !c.moveToFirst()) {
                AppLog.debug("DBChecker", "No results, or could not move to first result");
                return null;
            }

            DatabaseUtils.cursorRowToContentValues(c, outputVals);
            AppLog.debug("DBChecker", "Values found: " + outputVals.toString());
            return outputVals.getAsString("type");
        } catch (Exception e) {
            AppLog.warn("DBChecker", "Error querying last event of: " + e.getMessage() + " -> " + AppLog.getStackTrace(e));
        } finally {
            c.close();
        }
        return null;
    }

    /**
     * Attempt to repair inconsistent event states in database
     */
    public final List repairEvents() {
        // Collects the built end entries, app ones first and then device ones; an empty list means
        // nothing was open. For example, with a last beat at 1000, an open app and an open device
        // give an AppEnd at 1000 and a DevEnd at 1001, so the device end sorts after the app end.
        List events = new ArrayList();

        // App Events
        AppLog.debug("DBChecker", "repairAppEvents");
        ContentValues outputVals = new ContentValues();
        String finalAppEvent = findLastEvent(EventType.AppStart.label, EventType.AppEnd.label, outputVals);
        List appEvents = new ArrayList();

        // Only a newest row of type AppStart counts as open; a newest AppEnd means the latest
        // start was closed.
        if (finalAppEvent == null || finalAppEvent.equals(EventType.AppEnd.label)) {
            AppLog.debug("DBChecker", "No open Start App Event found.");
        } else {
            if (!outputVals.containsKey("id")) {
                AppLog.warn("DBChecker", "Last App Event does not contain an id, cannot do anything!");
            } else {
                long lastAppEventId = outputVals.getAsLong("id");

                // Confirms that the start's detail row exists in NAPPSTART before repairing. The
                // joined row is added into outputVals, which is then only logged.
                if (!loadEventRow(lastAppEventId, "NAPPSTART", outputVals)) {
                    AppLog.warn("DBChecker", "Could not find un-ended App Start event id = " + lastAppEventId + ", cannot repair");
                } else {
                    AppLog.info("DBChecker", "Un-ended app event found: " + outputVals.toString());

                    // App Start record exists, no end record exists => create end record
                    long endTime = clock.getLastBeatTime();
                    // The AppEnd takes the last beat time exactly as its time.
                    EventEntry event = new EventEntry(EventType.AppEnd, new AppEndRecord(), endTime);

                    appEvents.add(event);

                    AppLog.info("DBChecker", "Recovered from inconsistent App Start Event");
                    AppLog.info("DBChecker", "AppEnd created: " + event.toString());
                }
            }
        }

        events.addAll(appEvents);

        // Dev Events
        AppLog.debug("DBChecker", "repairDeviceEvents");
        ContentValues devOutputVals = new ContentValues();
        String finalDevEvent = findLastEvent(EventType.DevStart.label, EventType.DevEnd.label, devOutputVals);
        List devEvents = new ArrayList();

        if (finalDevEvent == null || finalDevEvent.equals(EventType.DevEnd.label)) {
            AppLog.info("DBChecker", "No unfinished device event found, good!");
        } else {
            AppLog.info("DBChecker", "Found unfinished device event: " + devOutputVals.toString());

            // end event is placed one millisecond after the last beat
            long endTime = clock.getLastBeatTime() + 1;
            // Unlike the app case, no detail table is checked: an open DevStart in nevent is
            // enough on its own.
            EventEntry event = new EventEntry(EventType.DevEnd, new DevEndRecord(), endTime);
            devEvents.add(event);

            AppLog.info("DBChecker", "Recovered from inconsistent Device Start/End Events");
            AppLog.info("DBChecker", "DevEnd event created: " + event.toString());
        }

        events.addAll(devEvents);
        return events;

    }

    /**
     * Fetches the row of the given detail table joined with nevent for the id. NATURAL JOIN
     * matches all same-named columns, and the table name is spliced into the SQL, so callers pass
     * a fixed name such as NAPPSTART. Returns false when no row matches.
     */
    private boolean loadEventRow(long id, String eventTypeTable, ContentValues outputVals) {
        String eventQuery = "SELECT * from " + eventTypeTable + " NATURAL JOIN nevent WHERE id = ?";

        Cursor c = database.rawQuery(eventQuery, new String[]{Long.toString(id)});
        try {
            if (c == null || !c.moveToFirst()) {
                return false;
            }

            DatabaseUtils.cursorRowToContentValues(c, outputVals);
            return true;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Does nothing when invalid is false. Otherwise it logs the issue with the event row and
     * raises that issue's count in the map; for example, a second DuplicateDeviceOn moves its
     * count from 1 to 2.
     */
    private static void recordIssue(boolean invalid, ConsistencyIssue e, ContentValues cv, Map issues) {
        if (invalid) {
            AppLog.warn("DBChecker:CHECK", String.format("%s: %s", e.toString(), cv.toString()));

            // Update issue count
            Integer cnt = (Integer) issues.get(e);
            if (cnt == null) {
                cnt = 0;
            }
            issues.put(e, ++cnt);
        }
    }

    /**
     * Attempt to identify basic transactional consistency problems
     *
     * @return true if no issue was found
     */
    public final boolean checkConsistency(long time) {
        // Maps each ConsistencyIssue found to its count, though only whether the map is empty is
        // returned.
        Map issues = new HashMap();

        // Takes only events strictly after time, oldest first, so the flags below follow the order
        // in which the events happened.
        Cursor c = database.query("NEVENT", null, "time > ?", new String[]{Long.toString(time)}, null, null, "time ASC");
        ContentValues cv = new ContentValues();

        // Dev Event States
        boolean devOn = false;

        // App Event State
        boolean appEvent = false;

        // Both flags start closed, so the window is assumed to begin with the device off; for
        // example, AppStart followed by DevStart flags the AppStart as EventWhileDeviceOff. An app
        // or device still open at the last event is not reported.
        while (c.moveToNext()) {
            DatabaseUtils.cursorRowToContentValues(c, cv);

            String eventType = cv.getAsString("type");

            if (eventType == null) {
                // Every event *must* have a type!
                recordIssue(eventType == null, ConsistencyIssue.NoType, cv, issues);
                continue;
            }

            boolean isDevStart = eventType.equals(EventType.DevStart.label);

            // Applies to every typed event except DevStart, DevEnd included, so a DevEnd while off
            // counts as both EventWhileDeviceOff and MissingDeviceOff. By contrast, DevStart,
            // AppStart, AppEnd, DevEnd records nothing and returns true.
            recordIssue(!devOn && !isDevStart, ConsistencyIssue.EventWhileDeviceOff, cv, issues);

            if (isDevStart) {
                recordIssue(devOn, ConsistencyIssue.DuplicateDeviceOn, cv, issues);
                devOn = true;
                continue;
            }

            if (eventType.equals(EventType.DevEnd.label)) {
                recordIssue(!devOn, ConsistencyIssue.MissingDeviceOff, cv, issues);
                devOn = false;
                continue;
            }

            if (eventType.equals(EventType.AppStart.label)) {
                recordIssue(appEvent, ConsistencyIssue.NoMatchingAppEnd, cv, issues);
                appEvent = true;
                continue;
            }

            if (eventType.equals(EventType.AppEnd.label)) {
                recordIssue(!appEvent, ConsistencyIssue.NoMatchingAppStart, cv, issues);
                appEvent = false;
                continue;
            }

            // Communication events are not checked
            if (eventType.equals(EventType.ComStart.label)) {
                continue;
            }

            if (eventType.equals(EventType.ComEnd.label)) {
                continue;
            }
        }

        c.close();

        // Only if there's no issues that we found do we consider the database in-tact
        return issues.isEmpty();
    }

}
