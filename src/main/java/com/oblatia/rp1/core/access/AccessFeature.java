/*
 * Lists features whose accessed state is stored, each with its preference key and the value
 * reported before anything is stored.
 */
package com.oblatia.rp1.core.access;

public enum AccessFeature {
    Insights("insights", false),
    Offtime("offtime", false),
    Goals("goals", false),
    RecurringSchedule("recurring-schedule", true);

    final String key;
    final boolean defaultValue;
    AccessFeature(String key, boolean defaultValue) {
      this.key = key;
      this.defaultValue = defaultValue;
    }
  }
