/*
 * Copies past calls and SMS messages from a time window into HabitLogger as comm events.
 * logPastDays computes the window and passes it to logComms. logComms queries the call log, the
 * SMS inbox and the sent folder, resolves each number through ContactProvider, and logs calls,
 * then received messages, then sent ones. After each row, publishProgress asks the optional
 * listener whether to stop, which sets the shared cancelled flag that every loop checks.
 */
package com.oblatia.rp1.core.facts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.oblatia.rp1.core.contacts.Contact;
import com.oblatia.rp1.core.contacts.ContactProvider;
import com.oblatia.rp1.core.habitlog.HabitLogger;
import com.oblatia.rp1.core.util.AppLog;

public final class PastLogger {
    private static final Uri INBOX_URI = Uri.parse("content://sms/inbox");
    private static final Uri SENT_URI = Uri.parse("content://sms/sent");

    /**
     * logComms reads these by index: 0 date, 1 number, 2 type, 3 duration.
     */
    private static final String[] CALL_COLUMNS = new String[] { "date", "number", "type", "duration" };

    private Context context;
    /**
     * Only publishProgress sets this, and nothing clears it, so once true it stays true for later
     * runs on this instance too.
     */
    private boolean cancelled = false;

    private PastLoggerListener listener;

    public PastLogger(Context context) {
        this.context = context;
    }

    public final void setListener(PastLoggerListener listener) {
        this.listener = listener;
    }

    /**
     * Start the logging process. Always covers the past 14 days.
     */
    public synchronized final void logPastDays(int days) {
        AppLog.debug("PastLogger", "logCommsPastDays " + 14);
        final long now = System.currentTimeMillis();
        // 14 × 24 × 60 × 60 × 1000 = 1,209,600,000 ms; the long literal makes the last
        // multiplication long.
        final long then = now - (14 * 24 * 60 * 60 * 1000l);
        logComms(then, now);
    }

    /**
     * Logs the incoming / outgoing comm historical data from the system. 3 different
     * data sources are asked:
     * <ul>
     *     <li>{@link android.provider.CallLog.Calls}</li>
     *     <li>SMS inbox <code>content://sms/inbox</code></li>
     *     <li>SMS sent <code>content://sms/sent</code></li>
     * </ul>
     *
     * @param start first relevant time in ms
     * @param end last relevant time in ms
     */
    private synchronized void logComms(long start, long end) {
        AppLog.debug("PastLogger", "logComms " + start + " -> " + end);

        // content resolver
        ContentResolver resolver = context.getContentResolver();

        // prepare contact provider to do name lookups for comms
        ContactProvider provider = new ContactProvider(context);

        Cursor callsCursor = null;
        Cursor inboxCursor = null;
        Cursor sentCursor = null;

        // All three queries share these bounds, given in epoch milliseconds; BETWEEN is inclusive
        // at both ends.
        String[] selectArgs = new String[] {
                Long.toString(start),
                Long.toString(end)
        };

        boolean error = false;
        try {
            // Each source is sorted by date, but the sources are not merged, so every call is
            // logged before any message.
            callsCursor = resolver.query(CallLog.Calls.CONTENT_URI, CALL_COLUMNS,
                    "date BETWEEN ? AND ?", selectArgs, "date ASC");
            inboxCursor = resolver.query(INBOX_URI, new String[] { "address", "date" },
                    "date BETWEEN ? AND ?", selectArgs, "date ASC");
            sentCursor = resolver.query(SENT_URI, new String[] { "address", "date" },
                    "date BETWEEN ? AND ?", selectArgs, "date ASC");

            AppLog.debug("PastLogger", "callsCursor: " + callsCursor);
            AppLog.debug("PastLogger", "inboxCursor: " + inboxCursor);
            AppLog.debug("PastLogger", "sentCursor: " + sentCursor);

            // Each row read bumps count, including call types the switch skips, so an uncancelled
            // run ends with count equal to total; an exception here or in a query goes to the
            // catch and sets error.
            final int total = callsCursor.getCount() + inboxCursor.getCount() + sentCursor.getCount();
            int count = 0;
            AppLog.info("PastLogger", "total items to log: " + total);

            while(callsCursor.moveToNext() && !cancelled) {
                long date = callsCursor.getLong(0);
                String number = callsCursor.getString(1);
                int type = callsCursor.getInt(2);
                long duration = callsCursor.getLong(3);

                String name = resolveName(provider, number);

                // Only incoming and outgoing calls are logged; any other type makes no HabitLogger
                // call.
                switch(type) {
                    case CallLog.Calls.INCOMING_TYPE:
                        HabitLogger.startCommFlaggedAt(number, name, false, date);
                        // Call log duration is in seconds: a call at 1,000,000 ms lasting 90 s
                        // ends at 1,090,000.
                        HabitLogger.endCommAt(date + (1000*duration));
                        break;

                    case CallLog.Calls.OUTGOING_TYPE:
                        HabitLogger.startCommAt(number, name, date);
                        HabitLogger.endCommAtTime(date + (1000*duration));
                        break;
                }

                publishProgress(++count, total);
            }

            // Returning here skips both listener callbacks, though the finally block still closes
            // the cursors.
            if(cancelled) {
                AppLog.debug("PastLogger", "cancelled!");
                return;
            }

            // inbox
            while(inboxCursor.moveToNext() && !cancelled) {
                final String number = inboxCursor.getString(0);
                final long date = inboxCursor.getLong(1);
                final String name = resolveName(provider, number);
                // use the message date as fixed time
                HabitLogger.setFixedTimeEnabled(true);
                // Fixed-time mode is static HabitLogger state, so it is turned off again right
                // after each start; messages get a start but no end call.
                HabitLogger.setFixedTime(date);

                HabitLogger.startCommExtraOption(number, name, "", false);

                // reset the fixed time
                HabitLogger.setFixedTimeEnabled(false);

                publishProgress(++count, total);
            }

            if(cancelled) {
                AppLog.debug("PastLogger", "cancelled!");
                return;
            }

            // sent
            while(sentCursor.moveToNext() && !cancelled) {
                final String number = sentCursor.getString(0);
                final long date = sentCursor.getLong(1);
                final String name = resolveName(provider, number);
                // use the message date as fixed time
                HabitLogger.setFixedTimeEnabled(true);
                HabitLogger.setFixedTime(date);

                HabitLogger.startCommExtra(number, name, "");
                // reset the fixed time
                HabitLogger.setFixedTimeEnabled(false);

                publishProgress(++count, total);
            }

            AppLog.info("PastLogger", "Total sent + inbox: " + count);

        } catch(Exception e) {
            AppLog.warn("PastLogger", "Error: " + e.getMessage() + " -> " + AppLog.getStackTrace(e));
            error = true;
        } finally {
            // This runs on finish, cancel return or exception; the null checks cover queries that
            // never ran.
            if(inboxCursor != null)
                inboxCursor.close();

            if(sentCursor != null)
                sentCursor.close();

            if(callsCursor != null)
                callsCursor.close();
        }


        // callback
        if(listener != null) {
            if(error) {
                listener.onError();
            } else {
                listener.onComplete();
            }
        }
    }

    /**
     * The raw number stands in as the name when no contact matches.
     */
    private static String resolveName(ContactProvider provider, String number) {
        final Contact contact = provider.findContactByNumber(number);
        return contact != null ? contact.displayName : number;
    }

    private void publishProgress(int prog, int total) {
        AppLog.debug("PastLogger", "publishProgress " + prog + " / " + total + ", cancelled: " + cancelled);
        if(listener != null) {
            // OR-assignment makes cancelling sticky: true at item 5 then false at item 6 still
            // leaves cancelled true, so the loop processes no further rows.
            cancelled |= listener.onProgress(prog, total);
            AppLog.debug("PastLogger", "cancelled = " + cancelled);
        }
    }
}
