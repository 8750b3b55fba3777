/*
 * Duration option that ends on an hour boundary a given number of hours ahead of the current hour.
 */
package com.oblatia.rp1.view.widget;

import android.content.Context;

import java.util.Calendar;

public final class UntilFullHourDuration extends WidgetDuration {
    private final int hours;
    private final String label;
  public UntilFullHourDuration(final Context context, final int hours, final int label) {
    this.hours = hours;
    this.label = context.getString(label);
  }

  @Override
  public final String getLabel() {
    return this.label;
  }

  @Override
  public final long getEndTime() {


    final Calendar now = Calendar.getInstance();
    now.set(Calendar.MILLISECOND, 0);
    now.set(Calendar.SECOND, 0);
    now.set(Calendar.MINUTE, 0);
    // At 14:37 with hours set to 2, the time is cut to 14:00 and then moved to 16:00, so the span
    // is shorter than two full hours.
    now.add(Calendar.HOUR_OF_DAY, this.hours);

    return now.getTimeInMillis();
  }


  @Override
  public final String getKey() { return "UntilFullHour-" + this.hours; }
}
