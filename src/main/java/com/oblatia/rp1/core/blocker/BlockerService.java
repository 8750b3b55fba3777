package com.oblatia.rp1.core.blocker;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.apps.InstalledAppList;
import com.oblatia.rp1.core.notification.AppNotifier;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.util.AliveBeacon;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.GlobalSettings;
import com.oblatia.rp1.view.reminder.ReminderManager;

/**
 * Main service used to monitor the activities on the phone
 */
public class BlockerService extends Service {

    /**
     * Indicates that an invalid time was already handled and not yet cleared
     */
    boolean invalidTimeHandled = false;

    /**
     * Delay before the deferred task posted after an invalid time runs
     */
    private final static long DELETE_APP_MILLIS = 30000;

    /**
     * How long should this service allow the user to be inactive (not interacting)
     * after that time, usage tracking will be paused
     */
    protected static long inactivityLimitSeconds = 60;

    /**
     * Constant used to indicate the operating system identifies itself
     * by this package
     */
    final static Object SYSTEM_PACKAGE = "android";
    /**
     * Reference to the thread that is monitoring the apps
     */
    Thread blockerThread;
    /**
     * Set when the delayed beacon-reset task is posted; while it is non-null, later invalid-time
     * reports post no further delayed task.
     */
    Runnable deferredHandlerTask;
    /**
     * Set by onDestroy and read by BlockerThread at the top of each pass, so the thread exits on
     * its next pass, up to about a second later.
     */
    boolean stopRequested;


    /**
     * Reminder overlay, paused on the home screen and while the user is inactive
     */
    ReminderManager blockerOverlay;

    AppDetector detector;
    /**
     * Holds the last needsPermission() result seen by the thread; the usage-access notification
     * changes only when this value changes.
     */
    boolean permissionGranted = false;

    /**
     * Static so the thread and the static start and stop helpers share them. A null lastLoggedApp
     * makes the next detected app start a new log entry. lastAllowedApp is the app reopened after
     * a blocked one is closed.
     */
    static String lastLoggedApp = null,
            lastAllowedApp;

    /**
     * Notification manager of the app
     */
    static AppNotifier notificationManager;
    /**
     * Access the list of available apps and their launch intents
     */
    InstalledAppList launchIntents;

    /**
     * Groups of apps that are never closed
     */
    AppGroup homeApps, systemApps, callerApps, alarmClockApps;

    /**
     * Used to close apps that are not allowed by the running profile
     */
    ActivityManager activityManager;

    /**
     * Heartbeat used to detect a clock that went back
     */
    AliveBeacon foregroundTimer;

    /**
     * Source of the time of the user's last interaction
     */
    DebugOverlayView serviceRegistry;

    /**
     * Listener that will be callback whenever an app is blocked
     */
    static BlockerListener listener;

    /**
     * Identified package name of the "home"
     */
    String homePackage;

    /**
     * Indicator that the thread is currently running
     */
    static boolean threadRunning = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Only used as a started service; binding returns no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.info("BLOCKER", "Blocker service created");
        GlobalSettings.getInstance().setHabitLogging(true);

        notificationManager = AppNotifier.getInstance(getApplicationContext());

        launchIntents = new InstalledAppList();
        // Replaces the 60-second default with the resource value; the field is static, so every
        // blocker thread reads the new limit.
        inactivityLimitSeconds = getResources().getInteger(R.integer.INACTIVITY_SECONDS);
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        // The first group lookup loads all groups; the other three calls reuse that load.
        alarmClockApps = AppGroup.getAlarmClockApps(this);
        systemApps = AppGroup.getSystemApps(this);
        callerApps = AppGroup.getCallerApps(this);
        homeApps = AppGroup.getHomeApps(this);
        // BlockerThread calls equals on this value every pass, so it is expected to be non-null.
        homePackage = launchIntents.homePackage;

        blockerOverlay = ReminderManager.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.info("BLOCKER", "Blocker service started");
        // Overlay and beacon are set up before startThread because the thread reads both on its
        // first pass.
        // onDestroy removes one overlay, so a repeated start command keeps the one it has.
        if (serviceRegistry == null)
            serviceRegistry = DebugOverlayView.addOverlay(this);
        foregroundTimer = AliveBeacon.getAlive();
        blockerOverlay.startIfAllowed();
        // Repeated start commands do not create a second thread; startThread checks first.
        startThread();
        AppLog.info("BLOCKER", "Blocker service started and sticking");
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the task from recents starts the service again, so monitoring keeps going.
        Intent restartServiceIntent = new Intent(this, BlockerService.class);
        this.startService(restartServiceIntent);
    }


    @Override
    public void onDestroy() {
        AppLog.info("BLOCKER", "Blocker service destroyed");
        blockerOverlay.stop();
        // This only signals the thread. The thread clears blockerThread and threadRunning itself
        // when it sees the flag.
        stopRequested = true;
        serviceRegistry.removeOverlay(this);
        stopSelf();
    }

    /**
     * threadRunning is static, so another instance cannot start a thread while one is still
     * running.
     */
    private synchronized void startThread()
    {
        if(blockerThread == null && !threadRunning)
        {
            threadRunning = true;
            blockerThread = new BlockerThread(this,"BlockerServiceArguments");
            blockerThread.start();
        }
    }

    /**
     * Handle invalid chronometer
     */
    public void handleInvalidTime() {
        // Only the first report in an episode acts. The thread clears the flag once the beacon
        // stops reporting a clock going back.
        if(!this.invalidTimeHandled)
        {
            this.invalidTimeHandled = true;
            Analytics.getInstance().logEvent("Invalid time",Long.toString(System.currentTimeMillis()));
            // Habit logging pauses so times from a wrong clock are not recorded. The thread turns
            // it back on about 5 seconds later.
            GlobalSettings.getInstance().setHabitLogging(false);
            // This is called from the blocker thread, so the toast and deferred task go to the
            // main looper.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new InvalidDateToastTask(this));
            if (this.deferredHandlerTask == null) {
                this.deferredHandlerTask = new BeaconResetTask(this);
                handler.postDelayed(this.deferredHandlerTask, DELETE_APP_MILLIS);
            }
         }
    }

    /**
     * Starts the service if any feature requires
     * active monitoring of the processes running
     * in the foreground
     *
     * @return true | if the service is started
     * false |otherwise
     */
    public static boolean startIfNeeded(Context context) {
        // Returns false without calling startService when the thread already runs or nothing needs
        // monitoring.
        boolean monitor = GlobalSettings.getInstance().isHabitLogging() || ProfileProvider.hasActiveProfile();
        boolean start = !threadRunning && monitor;
        boolean result = start && context.startService(new Intent(context, BlockerService.class)) != null;
        return result;
    }

    /**
     * Stops the service if any feature does not require
     * active monitoring of the running processes
     *
     * @return true | if the service is stopped
     * false | Otherwise
     */
    public static boolean stopIfNotNeeded(Context context) {
        // Cleared even when the service keeps running, so the next detected app starts a fresh log
        // entry.
        lastLoggedApp = null;
        boolean monitor = GlobalSettings.getInstance().isHabitLogging() || ProfileProvider.hasActiveProfile();
        boolean stop = threadRunning && !monitor;
        boolean result = stop && context.stopService(new Intent(context, BlockerService.class));
        return result;
    }

    /**
     * Immediately stops the service
     *
     * @return true | if the service is stopped
     * false | Otherwise
     */
    public static boolean forceStop(Context context) {
        // Stops the service whatever the habit-logging and profile settings are.
        boolean result = context.stopService(new Intent(context, BlockerService.class));
        return result;
    }

    /**
     * Immediately starts the service
     */
    public static void forceStart(Context context) {
        context.startService(new Intent(context, BlockerService.class));
    }


    /**
     * This method sets a listener for any blocking service in all it's instances
     *
     * @param listener the listener to be used on any blocking service
     */
    public static void setListener(BlockerListener listener) {
        BlockerService.listener = listener;
    }
}
