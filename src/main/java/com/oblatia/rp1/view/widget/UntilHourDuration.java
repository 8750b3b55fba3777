/*
 * Duration option that ends at the next occurrence of a fixed hour of the day, labelled with that
 * hour in the ha format.
 */
package com.oblatia.rp1.view.widget;

import android.content.Context;

import com.oblatia.rp1.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class UntilHourDuration extends WidgetDuration{
	private final int hour;
	private static SimpleDateFormat hourFormat = new SimpleDateFormat("ha", Locale.getDefault());
	private final String label;
  public UntilHourDuration(final Context context, final int hour){
  this.hour = hour;

  final Calendar abs = Calendar.getInstance();
  // Only the hour is set, because the label needs just the formatted hour, for example 5PM for 17
  // in an English locale.
  abs.set(Calendar.HOUR_OF_DAY, hour);

  this.label = String.format(context.getString(R.string.widget_duration_until_abs), hourFormat.format(abs.getTime()));
	}

  @Override
  public final String getLabel(){
    return this.label;
  }

  @Override
  public final long getEndTime(){
    final Calendar now = Calendar.getInstance();
    now.set(Calendar.MILLISECOND, 0);
    now.set(Calendar.SECOND, 0);
    now.set(Calendar.MINUTE, 0);

    final int nowHour = now.get(Calendar.HOUR_OF_DAY);

    final int diffHour = this.hour - nowHour;

    // At 20:15 for hour 8, diffHour is -12, so the time becomes 20:00 on the next day and then
    // 08:00 on that day.
    if (diffHour < 0) {
      // until next day at this time
      now.add(Calendar.DAY_OF_MONTH, 1);
      now.add(Calendar.HOUR_OF_DAY, diffHour);
    }
    else if (diffHour == 0) {
      // for same hour we assume same hour next day
      now.add(Calendar.DAY_OF_MONTH, 1);
    }
    else {
      // At 09:40 for hour 17, diffHour is 8, so the result is 17:00 on the same day.
      now.add(Calendar.HOUR_OF_DAY, diffHour);
    }

    return now.getTimeInMillis();
  }

  @Override
  public final String getKey() { return "UntilHour-" + hour; }
}
