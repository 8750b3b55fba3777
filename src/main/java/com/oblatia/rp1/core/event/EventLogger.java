package com.oblatia.rp1.core.event;

import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.util.AppLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Logs events of the app through a background thread.
 */
public final class EventLogger {

    static BlockingQueue<Event> queue = new LinkedBlockingQueue<Event>();
    static volatile Thread loggerThread;
    static boolean stopRequested=false; 

    /**
     * Logs the given event if there's an active profile.
     */
    public static void log(Event event) {
        EventLogger.enqueue(event, false);
    }

    /**
     * Enqueues an event for logging when alwaysLog is set or a profile is active,
     * starting the logging thread if it isn't running.
     */
    public static void enqueue(Event event, boolean alwaysLog) {
        AppLog.verbose("EVENTLOGGING", "queueEvent " + event);
        if (alwaysLog || ProfileProvider.hasActiveProfile() ) {
            if (loggerThread==null) {
                AppLog.debug("EVENTLOGGING", "Start Logging");
                synchronized (EventLogger.class) {
                    if (loggerThread==null) {
                        stopRequested=false;
                        loggerThread = new LoggingThread();
                        loggerThread.start(); 
                        AppLog.debug("EVENTLOGGING", "Logging started");
                    } else {
                        AppLog.debug("EVENTLOGGING", "thread already running, nothing to do");
                    }
                }
            }
            try {
                queue.put(event);
            } catch (InterruptedException e) {
                AppLog.warn("EVENTLOGGING", "Unexpected queuing interruption: "+e.getMessage());
            }
        }
    }
}
