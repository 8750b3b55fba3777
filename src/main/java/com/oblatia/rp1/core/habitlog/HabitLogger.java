/*
 * Turns call, profile, app and device start and end signals into EventEntry objects and puts them
 * on a shared blocking queue, which LogThread drains and persists. Each public record method first
 * runs initState to bind the context, state preferences, settings, writable database and
 * Encryptor, then passes through enqueue. enqueue accepts an event only when logging is enabled, a
 * profile is active or a start was requested, and the worker is running. writeEvent inserts a
 * generic NEVENT row plus a per-type row in one transaction, linked to the device and profile
 * start ids kept in preferences.
 */
package com.oblatia.rp1.core.habitlog;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.crypto.Encryptor;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.db.DatabaseHelper;
import com.oblatia.rp1.core.db.EventChecker;
import com.oblatia.rp1.core.history.event.EventType;
import com.oblatia.rp1.core.history.event.record.AppEndRecord;
import com.oblatia.rp1.core.history.event.record.AppStartRecord;
import com.oblatia.rp1.core.history.event.record.BaseRecord;
import com.oblatia.rp1.core.history.event.record.ComEndRecord;
import com.oblatia.rp1.core.history.event.record.ComStartBuilder;
import com.oblatia.rp1.core.history.event.record.ComStartRecord;
import com.oblatia.rp1.core.history.event.record.DevEndRecord;
import com.oblatia.rp1.core.history.event.record.DevStartRecord;
import com.oblatia.rp1.core.history.event.record.EventEntry;
import com.oblatia.rp1.core.history.event.record.ProfileEndRecord;
import com.oblatia.rp1.core.history.event.record.ProfileStartRecord;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.GlobalSettings;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/*
 * Interface for registering events into the log
 */
public final class HabitLogger {

    /**
     * When true, getCurrentTime returns fixedTime instead of the wall clock; the *At methods
     * switch it on only for the length of one call.
     */
    private static boolean fixedTimeEnabled = false;
    private static long fixedTime;

    /**
     * These fields are null until initState fills them; writeEvent and readState rely on an
     * earlier initState, which startLogging runs before any worker thread exists.
     */
    private static GlobalContext context;
    static SharedPreferences prefs;
    private static GlobalSettings deviceState;
    private static SQLiteDatabase database;
    private static Encryptor dictionary;

    /**
     * Set by startThread just before the worker is launched and cleared only in LogThread's
     * finally block; enqueue queues only while it is true, and startLogging and stopLogging use it
     * to refuse a double start or a stop with no worker.
     */
    static AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Set by startLogging and cleared by stopLogging; while set, enqueue accepts events even when
     * habit logging is off and no profile is active.
     */
    private static AtomicBoolean startRequested = new AtomicBoolean(false);

    /**
     * Producers are the record methods and the only consumer is LogThread; being an unbounded
     * LinkedBlockingQueue, put does not wait for space.
     */
    static BlockingQueue queue;

    /**
     * Taken by startLogging and stopLogging around their whole bodies, on top of the class monitor
     * they already hold.
     */
    private static Lock lock;
    /**
     * Set by stopLogging; LogThread still drains every queued event before exiting, then resets it
     * to false.
     */
    static boolean stopRequested;

    static {
        lock = new ReentrantLock();
        queue = new LinkedBlockingQueue<EventEntry>();
        stopRequested = false;
    }

    public static void setFixedTime(long time) {
        fixedTime = time;
    }

    public static void setFixedTimeEnabled(boolean enabled) {
        fixedTimeEnabled = enabled;
    }

    /**
     * Single time source for every queued event, so callers can pin timestamps through
     * setFixedTime and setFixedTimeEnabled.
     */
    private static long getCurrentTime() {
        if (fixedTimeEnabled) {
            return fixedTime;
        }
        return System.currentTimeMillis();
    }

    /**
     * Records a ComStart stamped with the given time: the fixed-time flag is on only around the
     * call, so later events return to the wall clock, and because the method is synchronized no
     * other logging method reads the clock in between.
     */
    public static synchronized void startCommFlaggedAt(String contact, String callSid, boolean afterReject, long fixed) {
        fixedTimeEnabled = true;
        fixedTime = fixed;
        startCommWithOption(contact, callSid, afterReject);
        fixedTimeEnabled = false;
    }

    /**
     * Same pinning pattern as above, applied to a ComEnd.
     */
    public static synchronized void endCommAt(long fixed) {
        fixedTimeEnabled = true;
        fixedTime = fixed;
        endComm();
        fixedTimeEnabled = false;
    }

    /**
     * Same pinning pattern, for an outgoing ComStart.
     */
    public static synchronized void startCommAt(String contact, String callSid, long fixed) {
        fixedTimeEnabled = true;
        fixedTime = fixed;
        startComm(contact, callSid);
        fixedTimeEnabled = false;
    }

    /**
     * Same pinning pattern; endCommNow and endComm both reach logCommEnd.
     */
    public static synchronized void endCommAtTime(long fixed) {
        fixedTimeEnabled = true;
        fixedTime = fixed;
        endCommNow();
        fixedTimeEnabled = false;
    }

    /**
     * startRequested is set before startThread so that the DevStart event queued inside
     * startThread passes the enqueue gate even when habit logging is off.
     */
    public static synchronized void startLogging() {
        lock.lock();
        try {
            if (running.get()) {
                AppLog.warn("HabitLogger", "Attempted start but was already logging");
                return;
            }
            startRequested.set(true);
            initState();
            startThread();
        } finally {
            lock.unlock();
        }
    }

    /**
     * AppEnd and DevEnd are queued before startRequested is cleared, so both still pass the
     * enqueue gate; stopRequested then makes LogThread exit once these events, and any others,
     * have left the queue.
     */
    public static synchronized void stopLogging() {
        lock.lock();
        try {
            if (!running.get()) {
                AppLog.warn("HabitLogger", "Attempted stop when not logging");
                return;
            }
            initState();
            AppLog.debug("HabitLogger", "stopThread");
            stopRequested = true;
            endApp();
            endDevice();
            startRequested.set(false);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Each dependency is fetched only while still null, so later calls reuse the same instances.
     */
    private static synchronized void initState() {
        if (context == null) {
            context = GlobalContext.getInstance();
        }
        if (prefs == null) {
            prefs = GlobalContext.getInstance().getSharedPreferences("log_events_state",
                    Context.MODE_PRIVATE);
            if (!GlobalContext.getConfig().skipStartupChecks) {
                prefs.edit().clear();
            }
        }
        if (deviceState == null) {
            deviceState = GlobalSettings.getInstance();
        }
        if (database == null) {
            database = DatabaseHelper.getInstance().getWritableDatabase();
        }
        if (dictionary == null) {
            dictionary = Encryptor.getInstance();
        }
    }

    /**
     * Blocked variant: ComStartBuilder gets 1 as its first argument with the encrypted sid and
     * contact, is marked blocked, and takes its auto-reply flag from afterReject.
     */
    public static synchronized void startComm(String contact, String callSid, boolean afterReject) { // blocked
        initState();
        enqueue(new EventEntry(EventType.ComStart,
                new ComStartBuilder(1,
                        dictionary.encrypt(callSid), dictionary.encrypt(contact))
                        .markBlocked().setAutoReply(afterReject).build(), getCurrentTime()));
    }

    /**
     * Outgoing variant, with 1 as the builder's first argument and no reference.
     */
    public static synchronized void startComm(String contact, String callSid) {
        initState();
        ComStartRecord data = new ComStartBuilder(1,
                dictionary.encrypt(callSid), dictionary.encrypt(contact))
                .markOutgoing().build();
        enqueue(new EventEntry(EventType.ComStart, data, getCurrentTime()));
    }

    /**
     * is_cointained is passed through setListed; neither blocked nor outgoing is marked.
     */
    public static synchronized void startCommWithOption(String contact, String callSid,
            boolean is_cointained) {
        initState();
        ComStartRecord data = new ComStartBuilder(1,
                dictionary.encrypt(callSid),
                dictionary.encrypt(contact))
                .setListed(is_cointained).build();
        enqueue(new EventEntry(EventType.ComStart, data, getCurrentTime()));
    }

    public static synchronized void endComm() {
        logCommEnd();
    }

    public static synchronized void endCommNow() {
        logCommEnd();
    }

    /**
     * Shared body of endComm and endCommNow; the record carries no data and only the timestamp
     * differs between calls.
     */
    private static synchronized void logCommEnd() {
        initState();
        enqueue(new EventEntry(EventType.ComEnd, new ComEndRecord(), getCurrentTime()));
    }

    /**
     * profileStartTime and profileSessionId are stored as given, while the event timestamp comes
     * from getCurrentTime.
     */
    public static synchronized void startProfile(long profileStartTime,
            long profileSessionId, Uri ringtone) {
        initState();
        enqueue(new EventEntry(EventType.ProfileStart,
                new ProfileStartRecord(profileStartTime, profileSessionId, ringtone),
                getCurrentTime()));
    }

    public static synchronized void endProfile(boolean aborted) {
        initState();
        enqueue(new EventEntry(EventType.ProfileEnd, new ProfileEndRecord(aborted), getCurrentTime()));
    }

    /**
     * Like the blocked variant but with 2 as the builder's first argument and an encrypted extra
     * stored as the reference.
     */
    public static synchronized void startCommExtended(String contact, String callSid,
            String extra, boolean option) {
        initState();
        ComStartRecord data = new ComStartBuilder(2,
                dictionary.encrypt(callSid), dictionary.encrypt(contact))
                .markBlocked().setAutoReply(option).setReference(dictionary.encrypt(extra)).build();
        enqueue(new EventEntry(EventType.ComStart, data, getCurrentTime()));
    }

    public static synchronized void startCommExtra(String contact, String callSid, String extra) {
        initState();
        ComStartRecord data = new ComStartBuilder(2,
                dictionary.encrypt(callSid), dictionary.encrypt(contact))
                .markOutgoing().setReference(dictionary.encrypt(extra)).build();
        enqueue(new EventEntry(EventType.ComStart, data, getCurrentTime()));
    }

    public static synchronized void startCommExtraOption(String contact, String callSid,
            String extra, boolean option) {
        initState();
        ComStartRecord data = new ComStartBuilder(2,
                dictionary.encrypt(callSid), dictionary.encrypt(contact))
                .setListed(option).setReference(dictionary.encrypt(extra)).build();
        enqueue(new EventEntry(EventType.ComStart, data, getCurrentTime()));
    }

    /**
     * Returns whether the event was actually queued; false means the gate rejected it or no worker
     * is running.
     */
    public static synchronized boolean startApp(String appPkg, boolean canLogApp) {
        initState();
        return enqueue(new EventEntry(EventType.AppStart,
                                      new AppStartRecord(appPkg, canLogApp), getCurrentTime()));
    }

    public static synchronized boolean endApp() {
        initState();
        return enqueue(new EventEntry(EventType.AppEnd, new AppEndRecord(), getCurrentTime()));
    }

    public static synchronized void startDevice() {
        initState();
        enqueue(new EventEntry(EventType.DevStart, new DevStartRecord(), getCurrentTime()));
    }

    public static synchronized void endDevice() {
        initState();
        enqueue(new EventEntry(EventType.DevEnd, new DevEndRecord(), getCurrentTime()));
    }

    /**
     * An event is dropped with a debug message when habit logging is off, no profile is active and
     * no start was requested. Otherwise it is queued only while running is true, so events sent
     * before startThread or after the worker exits are lost without an error.
     */
    private static synchronized boolean enqueue(EventEntry event) {
        boolean result = false;
        if (!deviceState.isHabitLogging() && !ProfileProvider.hasActiveProfile()
                && !startRequested.get()) {
            AppLog.debug("HabitLogger", "Should not log now");
        } else if (running.get()) {
            try {
                queue.put(event);
                result = true;
            } catch (InterruptedException e) {
                // Should not happen
                AppLog.warn("HabitLogger", "Unexpected queuing interruption: " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Called only from LogThread. Returns the row id of the per-type insert, or -1 on any failure,
     * which LogThread treats as a reason to retry.
     */
    static long writeEvent(EventEntry eventEntry) {
        final EventType eventType = eventEntry.type;
        final BaseRecord record = eventEntry.record;
        AppLog.verbose("HabitLogger", "doLog");
        try {
            // If the transaction cannot begin, it returns at once without reaching endTransaction,
            // since no transaction is open.
            database.beginTransaction();
        } catch (Throwable e) {
            AppLog.warn("HabitLogger", "could not begin transaction");
            return -1;
        }
        try {
            // Stored ids default to 0 and are written as NULL, so events outside a device session
            // or profile carry no link; for example, devStartId 17 with no profile gives
            // lastDevOn=17 and profileStartId=NULL.
            final long profileStartId = readState(StateKey.ProfileStartRefId);
            final long devStartId = readState(StateKey.DevStartRefId);
            final ContentValues event = new ContentValues();
            event.put("time", eventEntry.time);
            event.put("type", eventType.label);
            event.put("phoneState", eventEntry.sessionId);
            event.put("lastDevOn", devStartId == 0 ? null : devStartId);
            event.put("profileStartId", profileStartId == 0 ? null : profileStartId);
            final long id = database.insert("NEVENT", null, event);
            final ContentValues record_event = new ContentValues();
            record.fillValues(record_event);
            // The NEVENT row id becomes the id column of the per-type row, tying the two rows
            // together.
            record_event.put("id", id);
            // record.typeName picks the per-type table; this row id is what LogThread saves as the
            // matching *RefId state.
            final long ref_id = database.insert(record.typeName(), null, record_event);
            // Only after this call does endTransaction in the finally block commit; every other
            // path rolls back both inserts.
            database.setTransactionSuccessful();
            return ref_id;
        } catch (SQLiteFullException e) {
            AppLog.error("HabitLogger", "Disk full: " + e.getMessage());
            // Turning habit logging off makes enqueue reject later events unless a profile is
            // active or a start was requested.
            deviceState.setHabitLogging(false);
            Analytics.getInstance().logWarning("db-full", e.getMessage());
            return -1;
        } catch (SQLiteException e) {
            Analytics.getInstance().logException("db-error", e.getMessage(), e);
        } catch (Exception e) {
            AppLog.error("HabitLogger", "Error logging event: " + e.getMessage() + " -> "
                    + AppLog.getStackTrace(e));
        } finally {
            database.endTransaction();
        }
        return -1;
    }

    /**
     * Leftover events are discarded, then, unless skipStartupChecks is set, EventChecker repair
     * events are queued first so they are written before anything new. running must be true before
     * startDevice, because enqueue drops events while it is false.
     */
    private static synchronized void startThread() {
        AppLog.verbose("HabitLogger", "startThread");
        queue.clear();
        if (!GlobalContext.getConfig().skipStartupChecks) {
            AppLog.info("HabitLogger", "Checking db consistency");
            final GlobalContext ctx = context;
            final EventChecker checker = new EventChecker();
            final List<EventEntry> events = checker.repairEvents();
            if (!events.isEmpty()) {
                AppLog.warn("HabitLogger",   "Database was in inconsistent state, queing "
                                + events.size() + " repair events.");
                queue.addAll(events);
            }
        }
        running.set(true);
        if (!GlobalContext.getConfig().skipStartupChecks) {
            startDevice();
        }
        new LogThread().start();
        AppLog.verbose("HabitLogger", "startThread end");
    }

    /**
     * Returns the key's default when the preference is absent: -1 for AppStartTime and 0 for the
     * other keys.
     */
    public static long readState(StateKey key) {
        return prefs.getLong(key.prefKey, key.defaultValue);
    }

    /**
     * apply updates the in-memory preferences at once, so hasState sees the value when the next
     * event is checked.
     */
    static void writeState(StateKey key, long value) {
        prefs.edit().putLong(key.prefKey, value).apply();
    }

    static void clearState(StateKey key) {
        prefs.edit().remove(key.prefKey).apply();
    }

    /**
     * Checks only whether the key is present, so a stored 0 still counts as state.
     */
    static boolean hasState(StateKey key) {
        return prefs.contains(key.prefKey);
    }
}
