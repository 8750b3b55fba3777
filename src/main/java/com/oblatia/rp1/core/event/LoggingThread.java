/*
 * Background consumer that takes events from EventLogger's queue and saves each one through
 * EventStore until a stop or an interrupt.
 */
package com.oblatia.rp1.core.event;

import com.oblatia.rp1.core.util.AppLog;

final class LoggingThread extends Thread{

    @Override
    public void run() {
        AppLog.debug("EVENTLOGGING", "thread start");
        EventStore store = new EventStore();
        try {
            // The flag is checked only between events, so a stop set while take is blocked takes
            // effect after the next event is saved.
            while(!EventLogger.stopRequested) {
                Event eventToLog = EventLogger.queue.take();
                AppLog.verbose("EVENTLOGGING", "logging event " + eventToLog);
                store.save(eventToLog, true);
            }
        } catch (InterruptedException e) {
            AppLog.warnWithError("EVENTLOGGING", "queue waiting interrupted, probably app was requested to finish", e);
        }
        // Clearing the field lets the next enqueue start a fresh thread.
        EventLogger.loggerThread = null;
        AppLog.debug("EVENTLOGGING", "thread end");
    }
    
}
