/*
 * Single consumer of HabitLogger's queue. It polls events, checks each with shouldLog against the
 * start markers kept in preferences, and writes accepted ones through HabitLogger.writeEvent with
 * up to three attempts. It then updates those markers, so the next event is judged against the new
 * state. An event whose attempts all fail goes back to the tail of the queue, and the loop ends
 * only when a stop was requested and the queue is empty, or on an exception.
 */
package com.oblatia.rp1.core.habitlog;

import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.goals.Goal;
import com.oblatia.rp1.core.goals.GoalType;
import com.oblatia.rp1.core.history.event.EventType;
import com.oblatia.rp1.core.history.event.record.AppStartRecord;
import com.oblatia.rp1.core.history.event.record.ComStartRecord;
import com.oblatia.rp1.core.history.event.record.EventEntry;
import com.oblatia.rp1.core.util.AppLog;

import java.util.concurrent.TimeUnit;

final class LogThread extends Thread {
    @Override
    public final void run() {
        AppLog.info("HabitLogger", "Logging thread start");
        try {
            // The one-second poll timeout lets the loop re-check stopRequested while no events
            // arrive; a null result simply starts another pass.
            while (!HabitLogger.stopRequested || !HabitLogger.queue.isEmpty()) {
                // even if stop is requested the thread must exit only if the
                // queue is empty
                final EventEntry event = (EventEntry) HabitLogger.queue.poll(1000,
                        TimeUnit.MILLISECONDS);
                if (event != null && shouldLog(event)) {
                    AppLog.debug("HabitLogger", "Logging " + event.toString());
                    // Example: if writeEvent fails twice and then succeeds, tries goes 3, 2, 1
                    // with two one-second sleeps and the loop breaks at tries=1; three failures
                    // leave tries at 0.
                    final int retries = 3;
                    int tries = retries;
                    // try to log the event a few times before failing.
                    long ref_id = 0;
                    while (tries > 0) {
                        ref_id = HabitLogger.writeEvent(event);
                        if (ref_id != -1) {
                            break;
                        }
                        --tries;
                        AppLog.warn("HabitLogger", "Could not log event, attempts left: " + tries);
                        Thread.sleep(1000); // Wait a second before the next insertion attempt.
                    }
                    // save state for the started activity
                    if (tries > 0) {
                        AppLog.debug("HabitLogger", "doPostLog " + event.toString());
                        final EventType eventType = event.type;
                        // Start events store their timestamp and per-type row id, and end events
                        // remove them; shouldLog and writeEvent's lastDevOn and profileStartId
                        // links read these markers.
                        switch (eventType) {
                        case ComStart:
                            HabitLogger.writeState(StateKey.ComStartTime, event.time);
                            HabitLogger.writeState(StateKey.ComStartRefId, ref_id);
                            break;
                        case ComEnd:
                            HabitLogger.clearState(StateKey.ComStartRefId);
                            HabitLogger.clearState(StateKey.ComStartTime);
                            break;
                        case ProfileStart:
                            HabitLogger.writeState(StateKey.ProfileStartTime, event.time);
                            HabitLogger.writeState(StateKey.ProfileStartRefId, ref_id);
                            break;
                        case ProfileEnd:
                            HabitLogger.clearState(StateKey.ProfileStartRefId);
                            HabitLogger.clearState(StateKey.ProfileStartTime);
                            break;
                        case AppStart:
                            HabitLogger.prefs.edit().putString(StateKey.AppPackageName.prefKey,
                                    ((AppStartRecord) event.record).packageName).apply();
                            HabitLogger.writeState(StateKey.AppStartTime, event.time);
                            HabitLogger.writeState(StateKey.AppStartRefId, ref_id);
                            break;
                        case AppEnd:
                            // The stored start time and package name are read for endApplication
                            // before they are cleared, so the order of these steps matters.
                            Analytics.getInstance().endApplication(
                                    HabitLogger.readState(StateKey.AppStartTime), event.time,
                                    HabitLogger.prefs.getString(StateKey.AppPackageName.prefKey, null));
                            HabitLogger.clearState(StateKey.AppStartRefId);
                            HabitLogger.clearState(StateKey.AppStartTime);
                            HabitLogger.clearState(StateKey.AppPackageName);
                            Goal.clearGoals(new GoalType[]{GoalType.App});
                            break;
                        case DevEnd:
                            // endSession reads DevStartTime before it is cleared, and both session
                            // and app goals are reset because an app cannot stay in the foreground
                            // after the device ends.
                            Analytics.getInstance().endSession(
                                    HabitLogger.readState(StateKey.DevStartTime), event.time);
                            HabitLogger.writeState(StateKey.DevEndTime, event.time);
                            HabitLogger.clearState(StateKey.DevStartRefId);
                            HabitLogger.clearState(StateKey.DevStartTime);
                            Goal.clearGoals(new GoalType[]{GoalType.Session, GoalType.App});
                            break;
                        case DevStart:
                            // DevStartRefId written here becomes lastDevOn for every event until
                            // the next DevEnd.
                            HabitLogger.clearState(StateKey.DevEndTime);
                            HabitLogger.writeState(StateKey.DevStartTime, event.time);
                            HabitLogger.writeState(StateKey.DevStartRefId, ref_id);
                        default:
                            break;
                        }
                        // at least: if it was logged, state was saved
                        HabitLogger.prefs.edit().commit();
                    } else if (tries == 0) {
                        // The insertion failed
                        AppLog.warn("HabitLogger", "Log insertion failed, pushing to the end of the queue");
                        // Putting the event at the tail lets other queued events be tried first,
                        // and it is checked by shouldLog again on its next turn; while it stays
                        // queued, the stop loop keeps running.
                        HabitLogger.queue.put(event);
                        Analytics.getInstance().logWarning("HL374: HabitLogger fails to log event",event.toString());
                    }
                }
            }
        } catch (Exception e) {
            AppLog.warn("HabitLogger", "Exception while logging, stopping thread");
            // The finally block still runs after this, so running becomes false and a later
            // startLogging can launch a new thread.
            Analytics.getInstance().logException("Logging", "log-thread-stopped", e);
        } finally {
            // ensure the app will be able to re-log when needed
            HabitLogger.stopRequested = false;
            HabitLogger.running.set(false);
            AppLog.verbose("HabitLogger", "thread end");
        }

    }

    /**
     * Checks the event against the logged state. Events that do not fit the
     * state are not persisted; some repeated starts are only warned about.
     */
    private static boolean shouldLog(EventEntry event) {
        boolean res = false;
        AppLog.verbose("HabitLogger", "shouldLog with: " + event.toString());
        switch (event.type) {
        case ComStart:
            // Only records whose commType is 1 are checked for an earlier start still recorded,
            // and even then it is only a warning; every ComStart is accepted.
            if (((ComStartRecord) event.record).commType == 1) {
                if (HabitLogger.hasState(StateKey.ComStartTime) || HabitLogger.hasState(StateKey.ComStartRefId)) {
                    AppLog.warn("HabitLogger", "Attempted to log a call start, but one was already logged!");
                }
            }
            res = true;
            break;
        case ComEnd:
            // Both markers are needed, so a ComEnd whose ComStart was never persisted is dropped.
            if (HabitLogger.hasState(StateKey.ComStartRefId) && HabitLogger.hasState(StateKey.ComStartTime)) {
                res = true;
            } else {
                AppLog.warn("HabitLogger", "Attempted to log a communication end, but no start was properly logged!");
            }
            break;
        case ProfileStart:
            if ((HabitLogger.hasState(StateKey.ProfileStartRefId) || HabitLogger.hasState(StateKey.ProfileStartTime))) {
                AppLog.warn("HabitLogger", "Attempted to log a profile start, when one was already logged!");
            }
            res = true;
            break;
        case ProfileEnd:
            // A ProfileEnd is dropped unless both profile markers exist, which happens when its
            // ProfileStart was never persisted.
            if (HabitLogger.hasState(StateKey.ProfileStartTime) && HabitLogger.hasState(StateKey.ProfileStartRefId)) {
                res = true;
            } else {
                AppLog.warn("HabitLogger", "Attempted to log profile end without a profile start!");
                break;
            }
            break;
        case AppStart:
            // DevStartRefId is absent between a DevEnd and the next DevStart, so app starts in
            // that window are dropped.
            if (!HabitLogger.hasState(StateKey.DevStartRefId)) {
                // The device must be on before an app can come to the foreground
                AppLog.warn("HabitLogger", "Attempted to log start of foreground when device is off");
                break;
            }
            if (HabitLogger.hasState(StateKey.AppStartRefId) || HabitLogger.hasState(StateKey.AppStartTime)) {
                AppLog.warn("HabitLogger", "Attempted to log start of foreground app but another start had already been logged!");
            }
            res = true;
            break;
        case AppEnd:
            // An AppEnd needs both app markers, because the AppEnd branch in run reads
            // AppStartTime and the package name.
            if (HabitLogger.hasState(StateKey.AppStartRefId) && HabitLogger.hasState(StateKey.AppStartTime)) {
                res = true;
            } else {
                AppLog.warn("HabitLogger", "Attempted to log end of foreground app but no app start had been logged!");
                break;
            }
            break;
        case DevStart:
            // Either device marker alone blocks a DevStart, so a second DevStart without a
            // persisted DevEnd in between is dropped.
            if (HabitLogger.hasState(StateKey.DevStartRefId) || HabitLogger.hasState(StateKey.DevStartTime)) {
                AppLog.warn("HabitLogger", "Attempted to log device start, but it had already been logged!");
                break;
            }
            res = true;
            break;
        case DevEnd:
            // Only DevStartTime is required, because that is the value endSession reads in run.
            if (!HabitLogger.hasState(StateKey.DevStartTime)) {
                AppLog.warn("HabitLogger", "Attempted to log Device off, but not enough information about device start was logged!");
                break;
            }
            res = true;
            break;
        default:
            res = true;
        }
        return res;
    }
}
