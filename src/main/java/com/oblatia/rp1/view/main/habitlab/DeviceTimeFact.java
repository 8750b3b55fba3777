/*
 * Shows today's device use time. loadData adds the logged usage for the period to the running
 * app's current usage, turns the seconds into a formatted duration, and builds a quantity phrase
 * from its count and unit. updateView then puts the duration text into the number view and the
 * phrase into the "today" sentence template.
 */
package com.oblatia.rp1.view.main.habitlab;

import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.facts.Period;
import com.oblatia.rp1.core.util.CommonUtils;
import com.oblatia.rp1.core.util.FormattedDuration;

final class DeviceTimeFact extends InfoSnippetLoader {

	private FormattedDuration timeSpan;
	private TextView timeView;
	private TextView textView;
	private HabitLabMainFragment fragment;
	/**
	 * Quantity phrase built in loadData from the duration's count and unit; updateView inserts it
	 * into the fact_device_time_today format string.
	 */
	private String timeText;
	
	public DeviceTimeFact(HabitLabMainFragment fragment, int containerId, int loadingId, int viewId, int valueViewId) {
		super(fragment, R.id.habitlab_main_device_time_number,
				R.id.habitlab_device_time_loading);
		this.fragment = fragment;
		timeView = (TextView) fragment.rootView.findViewById(R.id.habitlab_main_device_time_number);
		textView = (TextView) fragment.rootView.findViewById(R.id.habitlab_main_device_time_text);
	}

	@Override
	protected void updateView() {
		timeView.setText(timeSpan.text);
		textView.setText(String.format(fragment.getString(R.string.fact_device_time_today),
				timeText));
	}

	@Override
	protected void loadData(Period period) {
		// The day's logged use and the running app's use so far are added, e.g. 3600 s logged plus
		// 120 s of the app in front gives 3720 s.
		long secondsUTC = dataStore.getAppUsageInDate(period)
				+ dataStore.getCurrentAppUsage();
		timeSpan = FormattedDuration.fromSeconds(secondsUTC);

		timeText = CommonUtils.formatQuantityRaw(context,
				timeSpan.count, timeSpan.unit);
	}
}
