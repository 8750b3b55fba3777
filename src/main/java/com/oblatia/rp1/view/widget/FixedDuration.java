/*
 * Duration option that ends a fixed span after the moment its end time is requested.
 */
package com.oblatia.rp1.view.widget;

import android.content.Context;

import com.oblatia.rp1.R;

import java.util.concurrent.TimeUnit;

public final class FixedDuration extends WidgetDuration {
	private final String label;
  private final long millis;
  private final String key;

  public FixedDuration(final Context context, final long duration, final TimeUnit timeUnit) {
    this.label = String.format(context.getString(R.string.widget_duration_fixed), duration);
    // For 25 minutes this gives 1500000 ms, which getEndTime adds to the current time on each
    // call.
    this.millis = TimeUnit.MILLISECONDS.convert(duration, timeUnit);
    // The key, for example Fixed-25-MINUTES, differs for each amount and unit, so findByKey can
    // map a stored key back to this option.
    this.key = "Fixed-" + duration + "-" + timeUnit.name();
  }

  @Override
  public final String getLabel(){
    return this.label;
  }

  @Override
  public final long getEndTime(){
    return System.currentTimeMillis() + millis;
  }

  @Override
  public final String getKey(){
    return key;
  }

}
