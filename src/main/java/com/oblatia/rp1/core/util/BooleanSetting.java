/*
 * Boolean preference flags, each pairing a SharedPreferences key with the value
 * AppPreferences.getFlag returns when the key was never written.
 */
package com.oblatia.rp1.core.util;

public enum  BooleanSetting {

  AppBlockingWorks("appBlockingWorks", false),
  Prepopulated("hasPrepopulated", false),
  Donated("hasDonated", false),

  LollipopWarning("lollipopWarnShown", false),
  InitialLoggingAsked("initialLoggingAsked", false),
  InitialTipsSeen("initialTipsSeen", false),
  DatabaseResetted("dbReseted", false),
  ProfileAdvancedMode("isProfileEditModeAdvanced", false),

  Crashed("CRASHED", false),

  FreshInstall("isVeryFirstStart", true),
  Activated("activated", false),
  AgreedTerms("agreedOnTerms", false),
  RSActivated("recurringSchedulingActivated", true),
  GoalsEnabled("goalsEnabled", false),

  /*
  ----- manually activated states -----
   */
  MobileData("mobileDataState", false),
  WiFi("wiFiState", false),

  /*
  ----- for sync solution -----
   */
  MasterSync("userSyncSettings", true),
  UsbConnected("usbConnected", false);



  /**
   * The key, not the constant name, is what gets stored. Renaming a constant keeps existing data,
   * while changing a key string leaves the old stored value unread.
   */
  final String key;
  final boolean defaultValue;
  BooleanSetting(String key, boolean defaultValue) {
    this.key = key;
    this.defaultValue = defaultValue;
  }
}
