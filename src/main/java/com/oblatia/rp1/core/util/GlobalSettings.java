/*
 * A lazily created singleton over the default SharedPreferences that stores app-wide switches and
 * reports each boolean write and the detector choice to Analytics. Four defaults come from boolean
 * resources once, at construction; profiles_enabled and show_reminder read theirs on each call.
 * Several setters also drive other components: habit logging starts or stops logging and the
 * blocker service, filter apps sets a static FactManager flag, and community translations updates
 * LocaleManager.
 */
package com.oblatia.rp1.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.blocker.BlockerService;
import com.oblatia.rp1.core.blocker.DetectorType;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.facts2.FactManager;
import com.oblatia.rp1.core.habitlog.HabitLogger;
import com.oblatia.rp1.core.notification.AppNotifier;

/**
 * Facade for access to global settings.
 */
public final class GlobalSettings {

  private static GlobalSettings ourInstance;
  private SharedPreferences prefs;
  private Context context;

  private boolean habitLoggingDefault;
  private boolean allowStatisticsDefault;
  private boolean showInsightsNotifDefault;
  private boolean filterAppsDefault;

  public static GlobalSettings getInstance() {
    // The first caller creates the instance; its constructor reads GlobalContext and four resource
    // defaults at that moment.
    if (ourInstance == null) ourInstance = new GlobalSettings();
    return ourInstance;
  }

  private GlobalSettings() {
    context = GlobalContext.getInstance();
    // The default SharedPreferences file is the one PreferenceManager-based settings screens use,
    // separate from the named files in AppPreferences.
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    Resources res = context.getResources();
    habitLoggingDefault = res.getBoolean(R.bool.globalSettings_habit_logging);
    allowStatisticsDefault = res.getBoolean(R.bool.globalSettings_allow_statistics);
    showInsightsNotifDefault = res.getBoolean(R.bool.globalSettings_show_insights_notif);
    filterAppsDefault = res.getBoolean(R.bool.globalSettings_filter_apps);
  }

  public void setProfilesEnabled(boolean enabled) {
    putSetting("profiles_enabled", enabled);
  }

  public boolean isProfilesEnabled() {
    return prefs.getBoolean("profiles_enabled", context.getResources().getBoolean(R.bool.globalSettings_profiles_enabled));
  }

  public boolean isHabitLogging() {
    return prefs.getBoolean("habit_logging", habitLoggingDefault);
  }

  /**
   * A null key writes nothing. Otherwise the value is committed synchronously, logged at verbose
   * level and sent to Analytics as the string "true" or "false".
   */
  private void putSetting(String key, boolean value) {
    if (key != null) {
      prefs.edit().putBoolean(key, value).commit();
      AppLog.verbose("GlobalSettings", "set global setting " + key + ": " + value);
      Analytics.getInstance().subscribe(key, (Object) Boolean.toString(value));
    }
  }

  public void setHabitLogging(boolean isHabitLogging) {
    AppLog.debug("GlobalSettings", "setHabitLogging " + isHabitLogging);
    putSetting("habit_logging", isHabitLogging);
    // Resetting the alive beacon first clears any clock-went-back state and restarts its timing
    // from now, before logging starts. The invalid-date notification is cancelled along with it.
    if (isHabitLogging) {
      AliveBeacon.getAlive().reset();
      AppNotifier.getInstance(context).cancelInvalidDateNotification();
      HabitLogger.startLogging();
      BlockerService.startIfNeeded(context);
    } else {
      // Turning off cancels the yesterday notification and stops logging before calling
      // BlockerService.stopIfNotNeeded.
      AppNotifier.getInstance(context).cancelYesterdayNotification();
      HabitLogger.stopLogging();
      BlockerService.stopIfNotNeeded(context);
    }
  }

  public boolean isAllowStatistics() {
    return prefs.getBoolean("allow_statistics", allowStatisticsDefault);
  }

  public void setAllowStatistics(boolean isAllowStatistics) {
    AppLog.debug("GlobalSettings", "setAllowingStatistics " + isAllowStatistics);
    putSetting("allow_statistics", isAllowStatistics);
  }

  public boolean isShowReminder() {
    return prefs.getBoolean("show_reminder", context.getResources().getBoolean(R.bool.globalSettings_showReminder));
  }

  public void setShowReminder(boolean isShowReminder) {
    putSetting("show_reminder", isShowReminder);
  }


  public boolean isShowInsightsNotif() {
    return prefs.getBoolean("show_insights_notif", showInsightsNotifDefault);
  }

  public void setShowInsightsNotif(boolean isShowInsightsNotif) {
    putSetting("show_insights_notif", isShowInsightsNotif);
  }

  public void setFilterApps(boolean isFilterApps) {
    putSetting("filter_apps", isFilterApps);
    // The static FactManager flag takes the new value right after the preference is committed.
    FactManager.useFilteredTable = isFilterApps;
  }

  public boolean isFilterApps() {
    return prefs.getBoolean("filter_apps", filterAppsDefault);
  }

  // Defaults to true.
  public boolean isCommunityTranslations() {
    return prefs.getBoolean("community_translations", true);
  }

  public void setCommunityTranslations(boolean isCommunityTranslations) {
    putSetting("community_translations", isCommunityTranslations);
    LocaleManager.setTranslationsEnabled(isCommunityTranslations);
  }

  /**
   * Writes an int directly rather than through putSetting, so no verbose log line is produced.
   */
  public void setAppDetectionMethod(DetectorType detectorType) {
    // Stores the detector's numeric code while Analytics receives its name. Reading with nothing
    // stored passes -1 to fromCode, which gives the default type.
    prefs.edit().putInt("app_detection_method", detectorType.code).commit();
    Analytics.getInstance().subscribe("app_detection_method", (Object) detectorType.name());
  }

  public DetectorType getAppDetectionMethod() {
    return DetectorType.fromCode(prefs.getInt("app_detection_method", -1));
  }
}
