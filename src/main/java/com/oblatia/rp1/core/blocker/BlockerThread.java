/*
 * Runs the service's monitoring loop about once per second on its own thread until the service
 * sets stopRequested. Each pass tracks user inactivity from the overlay's start time and asks a
 * newly created detector for the foreground package. When a locked active profile forbids that
 * package, the pass kills it, notifies the listener and sends the user to the last allowed app,
 * home or the main screen. It then logs foreground changes, toggles the reminder overlay, watches
 * usage-access permission, reacts to a clock that went back, checks goals every five seconds and
 * stops an expired profile.
 */
package com.oblatia.rp1.core.blocker;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.ctx.PhoneState;
import com.oblatia.rp1.core.ctx.PhoneStateFlag;
import com.oblatia.rp1.core.event.EventLogger;
import com.oblatia.rp1.core.events.types.ForegroundAppEvent;
import com.oblatia.rp1.core.events.types.KilledAppEvent;
import com.oblatia.rp1.core.goals.Goal;
import com.oblatia.rp1.core.habitlog.HabitLogger;
import com.oblatia.rp1.core.notification.AppNotifier;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileManager;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.GlobalSettings;
import com.oblatia.rp1.view.event.EventListActivity;

import android.content.Intent;

final class BlockerThread extends Thread {

    private BlockerService service;

    BlockerThread(BlockerService service, String serviceName) {
        super(serviceName);
        this.service = service;
    }

    public final void run() {
        AppLog.info("BLOCKER", "Starting blocker service thread");
        // beaconPadding holds the pass time when a backward clock was first seen, or 0 when none
        // is pending; goalPadding is the earliest time the next goal check may run.
        long beaconPadding = 0;
        long goalPadding = 0;
        do {
            long startTime = System.currentTimeMillis();
            // Stop is only checked at the start of a pass, so after onDestroy the current pass and
            // its sleep finish first. Clearing blockerThread and threadRunning lets startThread
            // create a new thread later.
            if(this.service.stopRequested)
            {
                AppLog.info("BLOCKER", "Stopping blocking thread");
                service.blockerThread = null;
                BlockerService.threadRunning = false;
                break;
            }
            // Seconds since the overlay's start time; for example, 95 s against a 60 s limit gives
            // 95 > 60, so the user counts as inactive.
            long inactivityTime = (startTime- service.serviceRegistry.getStartTime())/1000;
            boolean previousState = PhoneState.isSet(PhoneStateFlag.UserInactive);
            boolean currentState = inactivityTime > BlockerService.inactivityLimitSeconds;
            // Only changes of state act. Going inactive ends the current habit entry and pauses
            // the overlay; coming back clears lastLoggedApp, so the next foreground package is
            // logged as a new start.
            if (!previousState && currentState)
            {
                AppLog.debug("BLOCKER", "-> inactive");
                HabitLogger.endApp();
                service.blockerOverlay.pause();
                Analytics.getInstance().subscribe("user-activity","inactive",inactivityTime);
            }
            else if(previousState && !currentState)
            {
                AppLog.debug("BLOCKER", "-> active");
                BlockerService.lastLoggedApp = null;
                service.blockerOverlay.resume();
                Analytics.getInstance().subscribe("user-activity", "active", "");
            }
            // Stored every pass, so the next pass's previousState reflects this one.
            PhoneState.setState(PhoneStateFlag.UserInactive,currentState);

            //Detect which is the current app (or Home) in foreground
            service.detector = AppDetector.create(service, GlobalSettings.getInstance().getAppDetectionMethod());
            // The detector is rebuilt on every pass, so a change of detection method in the
            // settings takes effect on the next pass; it is also kept on the service for the
            // permission check below.
            String packageName = service.detector.getForegroundApp();
            boolean blockingTriggered = false;
            // A null package or the system package skips blocking, logging and overlay changes for
            // this pass.
            if(packageName == null)
                AppLog.verbose("BLOCKER", "null running app found");
            else if(BlockerService.SYSTEM_PACKAGE.equals(packageName))
            {
                //Do not close app (might be OS routine)
                AppLog.debug("BLOCKER", "Android System call");
            }
            else
            {
                // The home package is always allowed and becomes the return target for a later
                // block.
                if (service.homePackage.equals(packageName)) {
                    BlockerService.lastAllowedApp = packageName;
                } else if (ProfileProvider.hasActiveProfile()) {
                    Profile profile = ProfileProvider.getInstance().getSelectedProfile();
                    if (profile == null)
                        AppLog.warn("BLOCKER", "No selected profile");
                    else {
                        // Unlocked profiles never block. In a locked profile, a package for which
                        // isBlockedNumber is true, any app in the four groups, or this app itself
                        // is allowed and remembered as lastAllowedApp.
                        if (profile.getLocked()) {
                            boolean isNumber = profile.isBlockedNumber(packageName);
                            if (isNumber || (
                                    service.homeApps.contains(packageName)
                                            || service.systemApps.contains(packageName)
                                            || service.callerApps.contains(packageName)
                                            || service.alarmClockApps.contains(packageName)
                                            || service.getPackageName().equals(packageName)
                            )
                            ) {
                                //Do not close whitelisted Apps
                                BlockerService.lastAllowedApp = packageName;
                            } else {
                                //Close the running application because it is not allowed to run while using in this profile
                                service.activityManager.killBackgroundProcesses(packageName);
                                // The listener is static and optional, shared by every service
                                // instance.
                                if (BlockerService.listener != null) {
                                    BlockerService.listener.onAppBlocked(packageName);
                                }
                                blockingTriggered = true;
                                // The user goes back to the last allowed package through its
                                // launch intent. Without a launch intent the user goes home, and
                                // with no allowed package recorded yet the app's main screen is
                                // shown.
                                if (BlockerService.lastAllowedApp != null) {
                                    Intent launch = service.launchIntents.getLaunchIntent(BlockerService.lastAllowedApp);
                                    if (launch == null)
                                        GlobalContext.goHome();
                                    else {
                                        service.startActivity(launch);
                                    }
                                } else {
                                    GlobalContext.getInstance().router.showMainScreen(this.service);
                                }
                            }//kill app
                        }
                    }
                }
                // An entry is logged when the foreground package changes or a block just happened,
                // so a blocked app that keeps reappearing is logged on each such pass.
                boolean startApp = false;
                boolean samePackage = packageName.equals(BlockerService.lastLoggedApp);
                if (!samePackage || blockingTriggered) {
                    // The previous entry is only ended when a different package was logged before;
                    // a repeated block of the same package starts a new entry without ending one.
                    if (BlockerService.lastLoggedApp != null && !BlockerService.lastLoggedApp.equals(packageName)) {
                        AppLog.debug("BLOCKER", "logAppActivity end, lastLoggedApp:" + BlockerService.lastLoggedApp + ", packageName: " + packageName);
                        HabitLogger.endApp();
                    }
                    BlockerService.lastLoggedApp = packageName;
                    if (blockingTriggered)
                        EventLogger.log(new KilledAppEvent(packageName));
                    else
                        EventLogger.log(new ForegroundAppEvent(packageName));
                    // When HabitLogger.startApp returns true, the notifier's onAppStop is called.
                    startApp = HabitLogger.startApp(packageName, blockingTriggered);
                }
                if (startApp)
                    BlockerService.notificationManager.onAppStop();
                // The reminder overlay is paused on the home package and resumed on any other
                // non-system package.
                if(packageName.equals(service.homePackage))
                {
                    service.blockerOverlay.pause();
                }
                else
                {
                    service.blockerOverlay.resume();
                }
            }

            // Usage access exists only from Lollipop on. The value stored in permissionGranted is
            // the result of needsPermission; a change to true shows the usage-access request, and
            // a change to false cancels that notification.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                boolean permissionNeeded = service.detector.needsPermission();
                if (service.permissionGranted != permissionNeeded) {
                    service.permissionGranted = permissionNeeded;
                    AppLog.debug("BLOCKER", "*** permission change: " + service.permissionGranted);
                    if (service.permissionGranted)
                        AppNotifier.getInstance(service).showUsageAccessRequest();
                    else
                        AppNotifier.getInstance(service).cancelUsageAccessNotification();
                }
            }
            // beat() runs on each pass. A clock that went back calls handleInvalidTime, which acts
            // once until a pass with a normal clock clears invalidTimeHandled, and the pass time
            // goes into beaconPadding if none is pending.
            if (service.foregroundTimer.beat().hasClockWentBack()) {
                service.handleInvalidTime();
                if (beaconPadding == 0)
                    beaconPadding = startTime;
            } else
                service.invalidTimeHandled = false;

            // Example: a backward clock seen at startTime 1000 sets beaconPadding to 1000; the
            // first pass with startTime above 6000 resets the beacon and turns habit logging back
            // on.
            if (beaconPadding > 0 &&  startTime > beaconPadding + 5000) {
                //Restart tracking 5 sec after the clock was found going back
                beaconPadding = 0L;
                service.foregroundTimer.beat().reset();
                GlobalSettings.getInstance().setHabitLogging(true);
            }
            // Goals are checked at most once every 5 seconds; because goalPadding starts at 0, the
            // first pass checks them.
            if (startTime > goalPadding) {
                Goal.checkAllIfEnabled();
                goalPadding = startTime + 5000;
            }
            // An active profile whose end time has passed is stopped here, and the boolean that
            // stopProfile returns is passed to openEventList.
            if (ProfileProvider.hasActiveProfile() && ProfileProvider.getActiveEnd() < startTime) {
                final boolean hasAnyEvents = ProfileManager.getInstance().stopProfile(false);
                // The event list or its toast is shown on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        EventListActivity.openEventList(hasAnyEvents);
                    }
                });
            }
            try {
                // Sleeps for the rest of a 1000 ms pass; for example, a 300 ms pass sleeps 700 ms,
                // and with 50 ms or less left the next pass starts at once. An interrupt is logged
                // and the loop goes on.
                long remainingMillis = 1000L - (System.currentTimeMillis() - startTime);
                if (remainingMillis > 50L)
                    sleep(remainingMillis);
            } catch (InterruptedException e) {
                AppLog.errorWithError("BLOCKER", "Blocker thread interrupted: ", e);
            }


        } while (true);
        AppLog.info("BLOCKER", "Ending blocker service thread");
        // Cleared so that a later thread logs its first foreground package as a fresh start.
        BlockerService.lastLoggedApp = null;
    }
}
