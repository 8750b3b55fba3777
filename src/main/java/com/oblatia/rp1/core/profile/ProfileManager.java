/*
 * Starts and stops blocking profiles through one shared instance. startProfile and stopProfile are
 * synchronized and run on the caller's thread: they check and update the active record in
 * ProfileProvider, log habit and analytics data, and start or stop the blocker service. They then
 * queue the device-side work, doStart or doStop, on a single background thread that runs tasks in
 * submission order under a lock. doStart saves the ringer, mobile data, Wi-Fi and master sync
 * state, then mutes or switches them off; doStop restores from the saved values. The start task
 * also sets an alarm that fires the stop intent at the profile's end.
 */
package com.oblatia.rp1.core.profile;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.blocker.BlockerService;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.ctx.PhoneState;
import com.oblatia.rp1.core.ctx.PhoneStateFlag;
import com.oblatia.rp1.core.event.Event;
import com.oblatia.rp1.core.event.EventLogger;
import com.oblatia.rp1.core.event.EventStore;
import com.oblatia.rp1.core.events.types.StartProfileEvent;
import com.oblatia.rp1.core.events.types.StopProfileEvent;
import com.oblatia.rp1.core.habitlog.HabitLogger;
import com.oblatia.rp1.core.notification.AppNotifier;
import com.oblatia.rp1.core.ringer.RingerPrefs;
import com.oblatia.rp1.core.schedule.ScheduledProfile;
import com.oblatia.rp1.core.schedule.ScheduledProfileReceiver;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.BooleanSetting;
import com.oblatia.rp1.core.util.CommonUtils;
import com.oblatia.rp1.core.util.GlobalSettings;
import com.oblatia.rp1.core.vibration.VibrationController;
import com.oblatia.rp1.view.main.TopScreen;
import com.oblatia.rp1.view.rate.AppRater;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The manager for blocking profiles.
 */
public final class ProfileManager {
    /**
     * Created lazily by getInstance and kept for the life of the class.
     */
    private static ProfileManager instance = null;

    /**
     * Event types whose presence during a profile selects the longer vibration pattern when the
     * profile stops.
     */
    private static final List blockingEventNames = Arrays.asList(new String[] {
            "IncomingSmsEvent",
            "IncomingCallEvent",
            "BlockedCallEvent",
            "BlockedSmsEvent",
            "KilledAppEvent",
            "BlockedCallPrivateEvent",
            "BlockedSmsPrivateEvent",
            "EmulatedCallEvent",
            "EmulatedSmsEvent",
            "EmulatedCallPrivateEvent",
            "EmulatedSmsPrivateEvent"
    });

    /**
     * If true, a profile has been started and not yet finished.
     */
    private boolean profileRunning = false;

    /**
     * Serializes the start and stop work.
     */
    Lock lock = new ReentrantLock();

    /**
     * Runs the start and stop work in the order it was submitted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * Taken from GlobalContext when the instance is built. It is used for system services, the
     * notifier, the app rater and the blocker service.
     */
    Context context;

    /**
     * Ringer state store. The saveState and mute calls in doStart pair with restoreState in
     * doStop, and muteNotifications pairs with unmuteNotifications.
     */
    RingerPrefs preferences;

    /**
     * Runs on the worker thread used by stopProfile, after the provider has already been
     * cleared. The lock keeps it from interleaving with doStart.
     */
    private static void doStop(final ProfileManager manager, Profile profile, long startTime) {
        AppLog.debug("ProfileManager", "doStop");

        // The lock is held for the whole stop, so a queued doStart cannot change the same settings
        // partway through.
        manager.lock.lock();
        try {
            // Reads the mobile data, Wi-Fi and master sync flags that doStart stored.
            AppPreferences preferences = new AppPreferences();
            preferences.setLastTopScreen(TopScreen.Offtime);

            AppNotifier.getInstance(manager.context).cancelBlockedNotification();
            EventLogger.enqueue(new StopProfileEvent(profile.getName(), startTime), true);

            // Mirrors the branch in doStart. A profile blocking calls or messages had its ringer
            // muted, so the saved ringer state comes back. Otherwise, a profile with alwaysOn,
            // autoSwitch or disableSync had only notifications muted, so only those are unmuted.
            if (isCallOrSmsBlocking(profile)) {
                manager.preferences.restoreState();
            } else if (disablesMobileData(profile)) {
            	manager.preferences.unmuteNotifications();
            }

            // Master sync is turned on here and set again to the saved flag further down, so the
            // saved flag decides the final value.
            ContentResolver.setMasterSyncAutomatically(true);
            new EventStore().deactivateAll();

            // restore mobile data and always sync setting only if the activation disabled them
            if (profile.getAutoSwitch()) {
                AppLog.debug("ProfileManager", "restoring mobile data state");
                // Restores the values from the last doStart call that saved state. A forced
                // takeover start does not overwrite them, so the state from before the first
                // profile comes back.
                manager.setMobileData(preferences.getFlag(BooleanSetting.MobileData));
                manager.setWifi(preferences.getFlag(BooleanSetting.WiFi));
            }
            // Applied whether or not the profile disabled sync, so the stored flag is written back
            // even for profiles that never changed sync.
            final boolean masterSynOn = preferences.getFlag(BooleanSetting.MasterSync);
            ContentResolver.setMasterSyncAutomatically(masterSynOn);
            // Marked last, after every setting has been restored.
            PhoneState.enable(PhoneStateFlag.ProfileNotRunning);
        } finally {
            manager.lock.unlock();
        }
    }

    /**
     * Applies a profile's device settings on the worker thread, under the lock. Here isRunning is
     * true when no profile was active before the start, because startProfile passes the negation.
     * Only then are the current ringer, mobile data, Wi-Fi and master sync values saved, so a
     * takeover keeps the values saved by the first start.
     */
    private static void doStart(final ProfileManager manager,
            Profile profile,
            long startTime,
            long endTime,
            boolean isRunning) {
        AppLog.debug("ProfileManager", "doStart");
        manager.lock.lock();

        try {
            AppPreferences preferences = new AppPreferences();
            AppNotifier.getInstance(manager.context).showBlockedNotification(profile.getName(), endTime);

            // Blocking calls or messages mutes the ringer fully. Otherwise alwaysOn, autoSwitch or
            // disableSync mutes only notifications, and a profile with none of these leaves sound
            // untouched.
            if (isCallOrSmsBlocking(profile)) {
                if (isRunning) {
                    manager.preferences.saveState();
                }
                manager.preferences.mute();
            } else if (disablesMobileData(profile)) {
            	manager.preferences.muteNotifications();
            }
            EventLogger.log(new StartProfileEvent(profile.getName(), endTime));

            BlockFlags flags = profile.getBlockFlags();
            // Auto-switch turns both mobile data and Wi-Fi off. If the reflective read fails,
            // isMobileDataEnabled returns false, false is saved, and doStop later leaves mobile
            // data off.
            if (profile.getAutoSwitch()) {
                if (isRunning) {
                    AppLog.debug("ProfileManager", "saving mobile data state");
                    preferences.setFlag(BooleanSetting.MobileData, manager.isMobileDataEnabled());
                    final WifiManager wifi =
                            (WifiManager) manager.context.getSystemService(Context.WIFI_SERVICE);
                    // A missing Wi-Fi service is saved as off.
                    preferences.setFlag(BooleanSetting.WiFi, wifi != null && wifi.isWifiEnabled());
                }
                manager.setMobileData(false);
                manager.setWifi(false);
            }
            // Sync depends only on disableSync here, while the mobile data and Wi-Fi work above
            // depends on autoSwitch.
            if (flags.getDisableSync()) {
                if (isRunning) {
                    preferences.setFlag(BooleanSetting.MasterSync, ContentResolver.getMasterSyncAutomatically());
                }
                ContentResolver.setMasterSyncAutomatically(false);
            }

            // Runs after every setting has been applied. The phone state then marks the profile as
            // running.
            GlobalContext.getInstance().showBlockScreen();
            PhoneState.enable(PhoneStateFlag.ProfileRunning);
        } finally {
            manager.lock.unlock();
        }
    }

    /**
     * Returns the shared ProfileManager instance, creating it on first use.
     * @return An instance of ProfileManager.
     */
    public static ProfileManager getInstance() {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    /**
     * Context and ringer prefs are resolved once and stay fixed for the life of the instance.
     */
    private ProfileManager() {
        this.context = GlobalContext.getInstance();
        this.preferences = RingerPrefs.getInstance(context);
    }

    /**
     * Resumes the active profile stored in the provider, unless a profile is already running or
     * the stored one has already ended.
     */
    public final synchronized boolean resumeProfile() {
        AppLog.info("ProfileManager", "resumeProfile");

        boolean success = false;

        // The flag starts false in a new instance, so the provider record decides in that case.
        if (this.profileRunning) {
            AppLog.info("ProfileManager", "profile already running");
        } else {
            final ScheduledProfile activeProfile = ProfileProvider.getActiveProfile();
            if (activeProfile == null) {
                AppLog.debug("ProfileManager", "No profile to resume");
                success = false;
            } else if (activeProfile.endTime <= System.currentTimeMillis()) {
                AppLog.warn("ProfileManager",
                        "profile should have ended, clearing Profile Provider stored data");
                ProfileProvider.clearActiveProfile();
                success = false;
            } else {
                // The null schedule URI makes this a forced start, so startProfile accepts it even
                // though the provider still holds this active record. The stored start and end
                // times are reused. success only shows that a start was attempted, because
                // startProfile's result is not checked.
                this.startProfile(ProfileProvider.getInstance().getProfile(activeProfile.profileId),
                        activeProfile.startTime,
                        activeProfile.endTime,
                        null);
                success = true;
            }
        }
        return success;
    }

    /**
     * Starts the passed profile.
     * @param profile The blocking profile to start.
     * @param endTime Time in milliseconds when the profile will automatically stop.
     * @return True if the profile started successfully.
     */
    public final synchronized boolean startProfile(final Profile profile,
            final long startTime,
            final long endTime,
            Uri scheduleUri) {
        // a start without a schedule URI is forced and may take over an active profile
        final boolean forced = scheduleUri == null;

        AppLog.info("ProfileManager", "startProfile " + (forced ? "(forced)" : ""));

        boolean success = false;

        // With the global switch off, nothing is saved, queued or scheduled, and the method
        // returns false.
        if (!GlobalSettings.getInstance().isProfilesEnabled()) {
            AppLog.warn("ProfileManager", "Profile running is disabled, cannot start");
        } else {
            // Read before any save, so it shows whether some profile was already active, including
            // the stored one when resuming.
            final boolean isRunning = ProfileProvider.hasActiveProfile();

            if (isRunning && !forced) {
                AppLog.warn("ProfileManager", "Attempted to start a profile when another was already active");
            } else if (System.currentTimeMillis() > endTime) {
                AppLog.warn("ProfileManager", "Should not start profile, endTime is in the past: " + endTime);
            } else {
                if (!forced) {
                    // Only scheduled starts go to the habit log; forced starts skip it.
                    HabitLogger.startProfile(profile.id, endTime, scheduleUri);
                }

                // When a profile was already active, the provider record is left unchanged, and
                // the stop intent below is built from that existing record. It is saved before
                // the blocker service is started, which checks for an active profile.
                if (!isRunning) {
                    ProfileProvider.saveActiveProfile(profile.id, startTime, endTime);
                }

                // doStart and the alarm run on a background thread, so this method returns
                // before they finish. Success only means the start was accepted.
                worker.execute(new Runnable() {
                    @Override
                    public final void run() {
                        // Passing !isRunning tells doStart whether to save the current device
                        // state. On a takeover it is false, so the first start's saved state is
                        // kept.
                        doStart(ProfileManager.this, profile, startTime, endTime, !isRunning);

                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        PendingIntent intent = ScheduledProfileReceiver.createStopIntent(context, ProfileProvider.getActiveProfile());
                        // RTC_WAKEUP wakes the device at the wall-clock time given by the
                        // truncated end time.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, CommonUtils.truncateToMinute(endTime), intent);
                    }
                });

                new AppRater(context).increaseOfftimeCount();

                // Runs on the caller's thread right after the record is saved, so it may run
                // before doStart finishes.
                BlockerService.startIfNeeded(context);
                // Set on a takeover as well, where it was already true.
                this.profileRunning = true;
                success = true;
            }
        }

        return success;
    }

    /**
     * Stops the current profile.
     * @return True if an event of one of the blocking event types was recorded while the profile
     *         ran.
     */
    public final synchronized boolean stopProfile(boolean force) {
        AppLog.debug("ProfileManager", "stopProfile");

        boolean somethingHappened = false;

        // The provider record decides whether there is anything to stop; profileRunning is not
        // checked here.
        if (ProfileProvider.hasActiveProfile()) {
        	HabitLogger.endProfile(false);

            // Start and end times are read before the record is cleared below. doStop receives the
            // start time and the profile as arguments for the same reason.
            final long startTime = ProfileProvider.getActiveStart();
            final long endTime = ProfileProvider.getActiveEnd();
            final long timeDone = System.currentTimeMillis();

            // The profile comes from getSelectedProfile, not from the profile id in the active
            // record.
            final Profile profile = ProfileProvider.getInstance().getSelectedProfile();
            // Every event since the start, with no type filter. The list feeds both analytics and
            // the choice of vibration pattern.
            final List events = new EventStore().getEventsSince(startTime, 0, new String[0]);

            Analytics.getInstance().trackProfileRun(profile,
                startTime,
                endTime,
                timeDone,
                events);

            // Both records are cleared before doStop is queued, so a later startProfile call sees
            // no active profile, while its doStart still queues behind this stop.
            ProfileProvider.clearScheduledProfile();
            ProfileProvider.clearActiveProfile();

            worker.execute(new Runnable() {
                @Override
                public final void run() {
                    doStop(ProfileManager.this, profile, startTime);
                }
            });

            // Stops at the first event whose type is in blockingEventNames. One BlockedCallEvent
            // among any others gives true; none of those types gives false.
            boolean pattern = false;
            Iterator it = events.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Event event = (Event) it.next();
                if (blockingEventNames.contains(event.type)) {
                    pattern = true;
                    break;
                }
            }
            // True plays the longer pattern of two 500 ms pulses; false plays a single 100 ms
            // pulse.
            new VibrationController(context).vibratePattern(pattern);
            somethingHappened = pattern;

            // Runs on the caller's thread, so it may finish before doStop has restored the
            // settings.
            BlockerService.stopIfNotNeeded(this.context);
            this.profileRunning = false;
        } else {
            AppLog.warn("ProfileManager", "Attempted to stop a profile when none was active");
            somethingHappened = false;
        }

        return somethingHappened;
    }

    /**
     * Same test as Profile.blocksCallOrSms, read directly from the flags.
     */
    private static boolean isCallOrSmsBlocking(Profile profile) {
        return profile.getBlockFlags().getBlockCalls() || profile.getBlockFlags().getBlockMessages();
    }

    /**
     * Used only when the profile blocks neither calls nor messages, to choose notification-only
     * muting.
     */
    private static boolean disablesMobileData(Profile profile) {
        return profile.getAlwaysOn()
                || profile.getAutoSwitch()
                || profile.getBlockFlags().getDisableSync();
    }

    private void setMobileData(boolean enabled) {
        AppLog.debug("ProfileManager", "setMobileDataEnabled");

        // Skipped on API 16 and 21. On other versions the hidden
        // ConnectivityManager.setMobileDataEnabled is called by reflection.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN
                || android.os.Build.VERSION.SDK_INT == 21) {
            AppLog.info("ProfileManager", "setMobileDataEnabled on incompatible Android version, abort");
        } else {
            try {
                final ConnectivityManager cm =
                    (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                final Method method =
                        ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
                method.setAccessible(true);
                method.invoke(cm, enabled);
            } catch (NoSuchMethodException e) {
                AppLog.info("ProfileManager", "setMobileDataEnabled not available");
            } catch (Exception e) {
                Analytics.getInstance().trackError("set-network-availability", e.getMessage());
                AppLog.warn("ProfileManager", "Could not change network availability");
            }
        }
    }

    /**
     * Reads the hidden getMobileDataEnabled by reflection on every version. Any failure returns
     * false, which doStart then saves as the state to restore.
     */
    final boolean isMobileDataEnabled() {
        try {
            final ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(cm);
        } catch(NoSuchMethodException e) {
            AppLog.info("ProfileManager", "getMobileDataEnabled not available");
        } catch (Exception e) {
            Analytics.getInstance().trackError("get-network-availability", e.getMessage());
            AppLog.warn("ProfileManager", "Could not get network availability");
        }
        return false;
    }

    final boolean setWifi(boolean enabled) {
		// Returns false when the Wi-Fi service is missing or setWifiEnabled reports failure;
		// callers in this class ignore the result.
		final WifiManager wifi =
				(WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		return wifi != null && wifi.setWifiEnabled(enabled);
    }
}
