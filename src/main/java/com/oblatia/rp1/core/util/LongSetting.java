/*
 * Long preference keys, each with the default that AppPreferences.getTimeSetting returns when
 * nothing has been stored.
 */
package com.oblatia.rp1.core.util;

public enum  LongSetting {
  DBResetTime("dbResetTime", 0),

  OTAppStartTime("OTappStartTime", -1),
  Group("group", -1),

  IdentId("identId", -1);

  final String key;
  final long defaultValue;
  LongSetting(String key, long defaultValue) {
    this.key = key;
    this.defaultValue = defaultValue;
  }
}
