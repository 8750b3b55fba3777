package com.oblatia.rp1.core.event;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblatia.rp1.core.crypto.Encryptor;
import com.oblatia.rp1.core.db.DatabaseHelper;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public final class EventStore {

    public final void save(Event item, boolean isAsync) {
        AppLog.verbose("EventProvider", "save");
        doSaving(item);
    }

    private void doSaving(Event event) {
        AppLog.verbose("EventProvider", "doing actual save");
        ContentValues values = new ContentValues();
        values.put("type", event.type);
        values.put("eventdetails", event.toString());
        values.put("timestamp", event.getTimestamp());
        values.put("isActive", event.isActive());
        values.put("isRead", false);
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.insert("event", null, values);
    }

    /**
     * marks all records present in the DB as non-active
     * @return the response of the query call - 0 when the DB was empty
     */
    public final int deactivateAll() {

        int response=0;
        ContentValues values = new ContentValues();
        values.put("isActive", false);

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        response = db.update("event", values, "isActive = ?", new String []{"1"});

        return response;
    }

    /**
     * Sets the read status of the given event in the DB
     * @param isRead boolean for the event read status
     * @return the response of the query call - 0 when there wasn't any entry matching the event
     */
    public final int markRead(Event event, boolean isRead) {
        int response = 0;

        ContentValues values = new ContentValues();
        values.put("isRead", isRead);

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        response = db.update("event", values, "id = ?", new String []{Long.toString(event.getDatabaseId())});


        return response;
    }

    /**
     * Returns if an event has been read
     * @return boolean
     */
    public final boolean isMarkedAsRead(Event event) {
        boolean isRead = false;
        Cursor cursor = null;
        String selection = "id = ? and isRead = 1";
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            cursor = db.query("event", null, selection, new String[]{Long.toString(event.getDatabaseId())}, null, null, null);
             if(cursor!= null)
                isRead = cursor.moveToFirst();
        } catch (Exception e) {
            AppLog.errorWithError("EventProvider", "isEventMarkedAsRead", e);
            isRead = false;
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return isRead;
    }


    /**
     * this methods returns a LinkedList with all events of the given types since start, 
     * inclusive. The events will be sorted from new to old; with types given, the semicolon
     * before the ORDER BY leaves them from old to new, as EventListLoader expects.
     * 
     * @param start            		begin of timeframe, inclusive
     * @param maxResults       		not applied to the query
     * @param eventTypes		types of events to search for, all types when empty
     * @return 				LinkedList of the events.
     */
    public final List<Event> getEventsSince(long start,  int maxResults, String...eventTypes) {
        AppLog.debug("EventProvider", "getEventsSince");
        List<Event> foundEvents = new LinkedList<>();

        List<String> queryParams = new ArrayList<>();
        queryParams.add(Long.toString(start));

        StringBuilder selection = new StringBuilder(64);
        selection.append("timestamp").append(" >= ? ");

        if(eventTypes.length!=0) {
            //if provide some specific types they get added to the query
            selection.append(" AND ").append("type")
                    .append(" IN (").append(CommonUtils.placeholders(eventTypes.length)).append(");");
            queryParams.addAll(Arrays.asList(eventTypes));
        }

        String limit = null;

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        Cursor cursor = db.query("event", null, selection.toString(), queryParams.toArray(eventTypes), null, null, " timestamp desc", limit);

        try {
            if (cursor != null) {
                Encryptor decryptor = Encryptor.getInstance();
                int columnIndexId = cursor.getColumnIndexOrThrow("id");
                int columnIndexLogEntry = cursor.getColumnIndexOrThrow("eventdetails");
                Event curEvent = null;
                long id;
                String strEvent;
                boolean isParsed;
                while (cursor.moveToNext()) {
                    isParsed = false;
                    try {
                        id = cursor.getLong(columnIndexId);
                        strEvent = cursor.getString(columnIndexLogEntry);
                        AppLog.verbose("EventProvider", "strEvent: "+strEvent);
                        curEvent = Event.fromJson(id, strEvent, decryptor);
                        isParsed = curEvent != null;
                    } catch(Throwable t) {
                        AppLog.warn("EventProvider", "Could not parse event:" + t.getMessage() + " -> " + AppLog.getStackTrace(t));
                        isParsed = false;
                    }
                    if (isParsed)
                        foundEvents.add(curEvent);
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return foundEvents;

    }


    /**
     * this method returns a boolean indicating if since the given time there was any event
     * of the given types whose details contain the given text.
     * 
     * @param searchText		text to search for in the event details
     * @param start            		begin of timeframe, inclusive
     * @param types   types of events to search for
     * @return 				true if there were such events, otherwise false
     */

    public final boolean hasEventsWithStringSince(String searchText, long start, String...types) {
        boolean retval=false;
        AppLog.debug("EventProvider", "hasEventsWithStringSince "+searchText+", "+start);
        StringBuilder selection = new StringBuilder(64);
        List<String> queryParams = new ArrayList<>();

        selection.append("timestamp").append(" >= ? AND ");
        queryParams.add(Long.toString(start));

        selection.append("eventdetails").append(" LIKE ? AND ");
        queryParams.add("%"+String.valueOf(searchText).replace("/", "\\/")+"%"); // as JSON writes it

        selection.append("type").append(" IN (");
        selection.append(CommonUtils.placeholders(types.length));
        selection.append(");");
        queryParams.addAll(Arrays.asList(types));

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        Cursor cursor = db.query("event", null, selection.toString(), queryParams.toArray(types), null, null, " timestamp desc", "1");
        try {
            if (cursor != null) {
                AppLog.debug("EventProvider", "count: "+cursor.getCount());
                retval=cursor.getCount()>0;
            }
        } finally {
            if (cursor != null){
                cursor.close(); 
            }
        }
        return retval;
    }
}
