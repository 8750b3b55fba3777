/*
 * Process-wide Application object, reached by other code through the static getInstance. onCreate
 * installs the crash handler and builds the AppInfo snapshot from stored preferences. It then
 * enables strict-mode checks for dev builds, registers the system receivers and observers, and
 * updates the stored launch flags. The slower setup is handed to AppInitTask on the IO executor.
 * The class also owns the Router and offers static helpers to go home, resume the current route or
 * restart the process.
 */
package com.oblatia.rp1.core.ctx;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Base64;

import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.analytics.GoogleAnalyticsListener;
import com.oblatia.rp1.analytics.OfflyticsListener;
import com.oblatia.rp1.core.CrashHandler;
import com.oblatia.rp1.core.apps.AppIconCache;
import com.oblatia.rp1.core.blocker.BlockerService;
import com.oblatia.rp1.core.calendar.CalendarChangeObserver;
import com.oblatia.rp1.core.contacts.ContactImageLoader;
import com.oblatia.rp1.core.facts2.FactManager;
import com.oblatia.rp1.core.notification.AppNotifier;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.receiver.DaydreamReceiver;
import com.oblatia.rp1.core.receiver.NetworkChangeReceiver;
import com.oblatia.rp1.core.receiver.RingerModeReceiver;
import com.oblatia.rp1.core.receiver.ScreenStateReceiver;
import com.oblatia.rp1.core.receiver.SmsOutgoingObserver;
import com.oblatia.rp1.core.receiver.StorageReceiver;
import com.oblatia.rp1.core.sendToServer.ReportingService;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.BooleanSetting;
import com.oblatia.rp1.core.util.CommonUtils;
import com.oblatia.rp1.core.util.GlobalSettings;
import com.oblatia.rp1.core.util.LocaleManager;
import com.oblatia.rp1.core.util.LongSetting;
import com.oblatia.rp1.view.block.BlockActivity;
import com.oblatia.rp1.view.main.MainActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Application instance class, maintains app state and central components.
 */

public class GlobalContext extends Application {

    /**
     * Set in the constructor, which Android runs before onCreate; until then the field is null.
     */
    private static GlobalContext instance;
    /**
     * Package-private so AppInitTask can write the counts directly; other code reads it through
     * getAppState.
     */
    AppInfo appState;
    private AppPreferences prefs;

    public Router router = null;

    public GlobalContext() {
        instance = this;
    }

    public static GlobalContext getInstance() {
        return instance;
    }

    /**
     * Returns null when the package lookup fails, and AppInfo then falls back to an unknown
     * version.
     */
    private PackageInfo getPackageInfo2() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.errorWithError("Application", "Package name not found?", e);
        }
        return packageInfo;
    }

    @Override
    public void onCreate() {
        AppLog.info("Application", "Global Context creation");

        // Installed first, so uncaught exceptions thrown during the rest of startup go to this
        // handler.
        CrashHandler crashHandler = new CrashHandler(this);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        prefs = new AppPreferences();
        router = new Router(this);
        // Built before the Crashed flag is cleared below, so appState.crashed describes the
        // previous run.
        this.appState = new AppInfo(getPackageInfo2(), prefs.getFlag(BooleanSetting.Crashed), prefs.getFlag(BooleanSetting.FreshInstall), prefs.getLastAppVersion());

        // For dev builds only: logs disk writes, network access and custom slow calls on the main
        // thread, plus leaked resources and more than one live instance of each listed class.
        if (this.appState.devBuild) {
            StrictMode.noteSlowCall("SlowCall");
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskWrites().detectNetwork().penaltyLog().detectCustomSlowCalls().build());
            StrictMode.VmPolicy.Builder debugVmBuilder = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().detectActivityLeaks()
                    .setClassInstanceLimit(ProfileProvider.class, 1)
                    .setClassInstanceLimit(BlockerService.class, 1)
                    .setClassInstanceLimit(ReportingService.class, 1)
                    .setClassInstanceLimit(FactManager.class, 1)
                    .setClassInstanceLimit(MainActivity.class, 1)
                    .penaltyLog();
            // detectLeakedRegistrationObjects requires API 16.
            if (Build.VERSION.SDK_INT >= 16) {
                debugVmBuilder.detectLeakedRegistrationObjects();
            }
            StrictMode.setVmPolicy(debugVmBuilder.build());
        }

        LocaleManager.setTranslationsEnabled(GlobalSettings.getInstance().isCommunityTranslations());
        LocaleManager.registerLocaleReceiver(this);
        ScreenStateReceiver.register(this);
        DaydreamReceiver.register(this);
        RingerModeReceiver.register(this);
        StorageReceiver.register(this);
        NetworkChangeReceiver.register(this);

        // Keeps the MasterSyncOn bit in PhoneState current whenever sync settings change.
        ContentResolver.addStatusChangeListener(
                ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS,
                new MasterSyncListener(this));

        getContentResolver().registerContentObserver(
                SmsOutgoingObserver.smsUri, true, new SmsOutgoingObserver(this));

        // With false, the calendar observer is notified only for this exact URI, not for URIs
        // beneath it.
        getContentResolver().registerContentObserver(
                Uri.parse("content://com.android.calendar/event_entities"), false, CalendarChangeObserver.getInstance());

        AppNotifier.getInstance(this);

        OfflyticsListener.init();
        GoogleAnalyticsListener.install(this, crashHandler);
        Analytics.getInstance().setEnabled(true);

        // Versions that fail the numeric pattern, including the unknown fallback, get verbose
        // logging.
        AppLog.setVerbose(!appState.standardVersion);
        AppLog.info("Application", "APP_VERSION: " + appState.versionName + ", APP_VERSION_CODE: " + appState.versionCode);

        // Marks this run as not crashed; the previous value is already copied into appState.
        prefs.setFlag(BooleanSetting.Crashed, false);
        prefs.setTimeSetting(LongSetting.OTAppStartTime, System.currentTimeMillis());


        // FreshInstall is cleared, so only the first launch takes this branch; it also sets
        // DatabaseResetted and stores 0 as DBResetTime.
        if (appState.freshInstall) {
            prefs.setFlag(BooleanSetting.DatabaseResetted, true);
            prefs.setTimeSetting(LongSetting.DBResetTime, 0);
            prefs.setFlag(BooleanSetting.FreshInstall, false);
        }
        // Storing the new code makes the next start see versionChanged as false unless the app is
        // updated again.
        if (appState.versionChanged) {
            prefs.setLastAppVersion(appState.versionCode);
        }

        // The rest of startup runs off the main thread, so onCreate can return without waiting for
        // it.
        CommonUtils.getIoExecutor().execute(new AppInitTask(this));
    }

    /**
     * Alias of getAppState. Both throw NullPointerException before the Application is constructed
     * and return null before onCreate runs.
     */
    public static AppInfo getConfig() {
        return getAppState();
    }

    public static AppInfo getAppState() {
        return getInstance().appState;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AppLog.warn("Application", "onLowMemory");
        // Frees the app icon and contact image caches when memory is low.
        AppIconCache.trimCaches();
        ContactImageLoader.resetCache();
    }

    final String getSignatureHash() {
        try {
            // Takes a SHA digest of the first signing certificate, Base64-encodes and trims it,
            // then Base64-encodes and trims that text again. If the package or the algorithm is
            // unavailable, the method returns an empty string.
            return Base64.encodeToString(Base64.encodeToString(MessageDigest.getInstance("SHA").digest(getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray()), 0).trim().getBytes(), 0).trim();
        } catch (PackageManager.NameNotFoundException ignored) {
        } catch (NoSuchAlgorithmException ignored) {
        }
        return "";
    }

    /**
     * True when the package manager records any installer package; a null or empty name, or any
     * exception, gives false.
     */
    final boolean isInstalledFromStore() {
        try {
            String installerPackageName = getPackageManager().getInstallerPackageName(getPackageName());
            if (!TextUtils.isEmpty(installerPackageName)) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Goes through the router, so BlockActivity is reached by way of the start activity rather
     * than started directly.
     */
    public final void showBlockScreen() {
        Intent intent = new Intent(this, BlockActivity.class);
        router.launchIntent(this, intent);
    }

    public static void goHome() {
        // NEW_TASK is required because the application context is not an Activity.
        global().startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Relaunches the route the router currently holds; if it holds none, the main screen is used.
     */
    public static void resumeRoute() {
        global().router.startCurrentRoute(global());

    }

    private static GlobalContext global() {
        return getInstance();
    }

    /**
     * Schedules the start intent about 1000 ms ahead and then ends the process, so the alarm
     * launches a fresh process. FLAG_CANCEL_CURRENT replaces any pending intent with request code
     * 1.
     */
    public static void restartApp(Activity activity, boolean testMode) {
        final GlobalContext app = global();
        final AlarmManager alarmManager = (AlarmManager) app.getSystemService(ALARM_SERVICE);
        alarmManager.set(
                AlarmManager.RTC,
                System.currentTimeMillis() + 1000,
                PendingIntent.getActivity(app, 1, app.router.getStartIntent(app), PendingIntent.FLAG_CANCEL_CURRENT));
        System.exit(0);
    }
}
