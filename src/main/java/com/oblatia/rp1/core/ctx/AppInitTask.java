/*
 * Background startup work that GlobalContext.onCreate submits once to the IO executor. It first
 * reads current device conditions into the PhoneState bit flags. Next it sets up locale, profiles,
 * contacts, app groups and fonts, and writes the contact and app counts into the shared AppInfo.
 * Last, it resumes or schedules a profile, arms the midnight alarm and starts the blocker service
 * when needed.
 */
package com.oblatia.rp1.core.ctx;

import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephonyFactory;
import com.oblatia.rp1.R;
import com.oblatia.rp1.core.apps.InstalledAppList;
import com.oblatia.rp1.core.blocker.AppGroup;
import com.oblatia.rp1.core.blocker.BlockerService;
import com.oblatia.rp1.core.contacts.ContactProvider;
import com.oblatia.rp1.core.facts.ScoreCalculator;
import com.oblatia.rp1.core.habitlog.HabitLogger;
import com.oblatia.rp1.core.notification.AppNotifier;
import com.oblatia.rp1.core.profile.ProfileManager;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.receiver.MidnightReceiver;
import com.oblatia.rp1.core.receiver.OfftimeAdminReceiver;
import com.oblatia.rp1.core.schedule.ProfileScheduler;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.GlobalSettings;
import com.oblatia.rp1.core.util.LocaleManager;
import com.oblatia.rp1.core.util.font.FontManager;

/**
 * Keeps the application only to reach system services, resources and appState. All work happens in
 * a single pass of run, and the task keeps no result beyond its side effects.
 */
final class AppInitTask implements Runnable {

    private GlobalContext app;

    AppInitTask(GlobalContext app) {
        this.app = app;
    }

    @Override
    public final void run() {
        GlobalContext app = this.app;
        AppLog.debug("Application", "backgroundInitialization");

        AppLog.debug("Application", "Registering phone state");

        // Daydream is assumed to be off at startup; every other flag below is read from the
        // system.
        PhoneState.setState(PhoneStateFlag.DreamOn, false);
        final TelephonyManager phone = ITelephonyFactory.getManager(app);
        // setState first clears the bits the flag owns, so running this again overwrites earlier
        // values instead of adding to them.
        PhoneState.setState(PhoneStateFlag.SIMReady, phone.getSimState() == TelephonyManager.SIM_STATE_READY);
        PhoneState.setState(PhoneStateFlag.DataConnected, phone.getDataState() == TelephonyManager.DATA_CONNECTED);

        final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        PhoneState.setState(PhoneStateFlag.WifiEnabled, wifi.isWifiEnabled());

        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A non-null active network counts as connected; null means there is no network.
        PhoneState.setState(PhoneStateFlag.NetConnectivity, connectivityManager.getActiveNetworkInfo() != null);

        // Passing a null receiver registers nothing and returns only the current sticky broadcast
        // for the filter. A non-null result therefore means a low-storage broadcast is still
        // standing.
        final Intent storageIntent = app.registerReceiver(null, new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW));
        if (storageIntent != null) {
            PhoneState.setState(PhoneStateFlag.StorageLow, storageIntent != null);
        }

        final Intent batteryIntent = app.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            // EXTRA_PLUGGED is 0 on battery, and the default -1 covers a missing extra; both leave
            // PowerConnected cleared. Only AC, USB and wireless sources count as charging.
            final int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            final boolean isCharging = status == BatteryManager.BATTERY_PLUGGED_AC || status == BatteryManager.BATTERY_PLUGGED_USB || status == BatteryManager.BATTERY_PLUGGED_WIRELESS;
            PhoneState.setState(PhoneStateFlag.PowerConnected, isCharging);
        }

        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The three ringer flags share one two-bit mask, so enabling one replaces whichever was
        // set before. A mode not listed here leaves the previous bits unchanged.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                PhoneState.enable(PhoneStateFlag.RingerRing);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                PhoneState.enable(PhoneStateFlag.RingerMute);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                PhoneState.enable(PhoneStateFlag.RingerVibrate);
                break;
        }

        // isInteractive exists from API 20. On API 16 to 19 only a locked keyguard is recorded,
        // and below 16 the screen bits are left untouched.
        if (Build.VERSION.SDK_INT >= 20) {
            final PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
            PhoneState.enable(powerManager.isInteractive() ? PhoneStateFlag.ScreenOn : PhoneStateFlag.ScreenOff);
        } else if (Build.VERSION.SDK_INT >= 16) {
            KeyguardManager keyguardManager = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager.isKeyguardLocked()) {
                PhoneState.setState(PhoneStateFlag.ScreenLocked, true);
            }
        }

        PackageManager packageManager = app.getPackageManager();
        PhoneState.setState(PhoneStateFlag.HasTelephony, packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY));

        PhoneState.setState(PhoneStateFlag.DeviceAdmin, OfftimeAdminReceiver.isDeviceAdmin(app));
        // Compares the doubly Base64-encoded certificate hash from GlobalContext with the value
        // stored in string resources.
        PhoneState.setState(PhoneStateFlag.CorrectSignature, app.getSignatureHash().equals(app.getString(R.string.release_hash)));
        PhoneState.setState(PhoneStateFlag.FromStore, app.isInstalledFromStore());
        PhoneState.setState(PhoneStateFlag.MasterSyncOn, ContentResolver.getMasterSyncAutomatically());
        AppLog.debug("Application", "Phone state registered");

        LocaleManager.forceEnglishIfNeeded(app);
        ProfileProvider.getInstance();
        new ContactProvider(app).invalidate();
        AppGroup.initGroups(app);
        FontManager.setDefaultFont(app, app.getString(R.string.DEFAULT_FONT_ASSET));

        // These counts overwrite the -1 placeholders in the shared AppInfo.
        app.appState.contactCount = new ContactProvider(app).getContactCount();
        app.appState.appCount = new InstalledAppList().getApps().size();
        ScoreCalculator.updateScores();
        // The habit-logging components start only when the user setting is on.
        if (GlobalSettings.getInstance().isHabitLogging()) {
            AppNotifier.getInstance(app);
            AppNotifier.onAppStop();
            HabitLogger.startLogging();
        }

        ProfileScheduler profileScheduler = ProfileScheduler.getInstance(app);

        // The branches are tried in order and at most one acts. A profile that was already running
        // is resumed first; failing that, a schedule or calendar event already in progress starts
        // a profile; failing that, the next upcoming one is scheduled.
        if (ProfileManager.getInstance().resumeProfile()) {
            AppLog.info("Application", "Resuming profile");
        } else if (profileScheduler.scheduleNextCurrent()) {
            AppLog.info("Application", "Starting a profile for a currently-running recurring schedule or calendar event");
        } else if (profileScheduler.scheduleNextIncoming()) {
            AppLog.info("Application", "Scheduling a profile for a future recurring schedule or calendar event");
        }

        // Runs regardless of which profile branch above applied, including when none did.
        MidnightReceiver.setMidnightAlarm(app);
        BlockerService.startIfNeeded(app);
        AppLog.debug("Application", "App initialized");
    }
}
