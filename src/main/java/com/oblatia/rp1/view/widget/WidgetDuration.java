/*
 * Base type for widget duration choices and a lazily built static registry of them. getAll builds
 * the eight options once from the global context and indexes them by key. findByKey calls getAll
 * first, so lookups work even if no screen has listed the options yet. Spinners show the label
 * that toString returns.
 */
package com.oblatia.rp1.view.widget;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.ctx.GlobalContext;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Widget duration options
 */
public abstract class WidgetDuration {

	private static WidgetDuration[] durations;

	/**
	 * Keys from getKey must be unique, since a duplicate key would replace the earlier entry in
	 * this map.
	 */
	private static Map durationsByKey;


	public static WidgetDuration[] getAll(){
		if (durations == null) {

			final GlobalContext context = GlobalContext.getInstance();

			durations = new WidgetDuration[]{
				new FixedDuration(context, 15, TimeUnit.MINUTES),
				new FixedDuration(context, 25, TimeUnit.MINUTES),
				new FixedDuration(context, 45, TimeUnit.MINUTES),
				new UntilFullHourDuration(context, 1, R.string.widget_duration_hour),
				new UntilFullHourDuration(context, 2, R.string.widget_duration_2hour),
				new UntilHourDuration(context,17),
				new UntilHourDuration(context,23),
				new UntilHourDuration(context,8)
			};

			durationsByKey = new HashMap();
			for (WidgetDuration duration : durations) {
				durationsByKey.put(duration.getKey(), duration);
			}
		}
		return durations;
	}

	@Override
	public String toString() {
		return getLabel();
	}

	public static WidgetDuration findByKey(String key) {
		getAll();
		return (WidgetDuration) durationsByKey.get(key);
	}

	public abstract String getLabel();

	public abstract long getEndTime();

	public abstract String getKey();
}
