/*
 * Draws bucketed fact totals as a line chart and writes the period total into a summary text view
 * found through the activity. setFacts resets the caller's accumulator and splits the facts into
 * per-bucket sums. Time buckets are optionally capped. Every bucket then feeds both the summary
 * and a local accumulator whose value goes to the chart. Color and the time flag come from
 * newInstance arguments or saved state and must be set before onCreateView applies them.
 */
package com.oblatia.rp1.view.habitlab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.facts.DayPeriod;
import com.oblatia.rp1.core.facts.Period;
import com.oblatia.rp1.core.facts.WeekPeriod;
import com.oblatia.rp1.core.facts2.Accumulator;
import com.oblatia.rp1.core.facts2.Fact;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.view.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Visualizes facts in a line chart.
 */

public final class PagedLineChartFragment extends BaseFragment implements FactsView {
	
	/**
	 * Day chart axis labels: 24 entries with text on every sixth and blanks between.
	 */
	private static final String[] DAY_LABELS = new String[] {
		"00:00","","","","","",
		"06:00","","","","","",
		"12:00","","","","","",
		"18:00","","","","","",
	};
	
	
	private LineChartView chart;
	
	private int chartColor;
	private boolean showOverlays = false;
	private boolean isTimeQuery;
	
	public static PagedLineChartFragment newInstance(int chartColor, boolean isTimeQuery) {
		
		Bundle args = new Bundle();
		args.putInt("chartColor", chartColor);
		args.putSerializable("isTimeQuery", isTimeQuery);
		
		PagedLineChartFragment fragment = new PagedLineChartFragment();
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
    public void onSaveInstanceState(Bundle instanceState) {
        super.onSaveInstanceState(instanceState);
        
        AppLog.debug("PagedLineChartFragment", "onSaveInstanceState");
        
        instanceState.putInt("chartColor", this.chartColor);
        instanceState.putSerializable("isTimeQuery", this.isTimeQuery);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		savedInstanceState = (savedInstanceState == null)
							? getArguments()
							: savedInstanceState;
		
		if (savedInstanceState != null) {
			this.chartColor = savedInstanceState.getInt("chartColor", this.chartColor);
			this.isTimeQuery = savedInstanceState.getBoolean("isTimeQuery", false);
			
			this.showOverlays = savedInstanceState.getBoolean("showOverlays", true);
		}
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppLog.debug("PagedLineChartFragment", "onCreateView");
		View v = inflater.inflate(R.layout.habitlab_paged_line_chart_layout, container, false);
		
		this.chart = (LineChartView)v.findViewById(R.id.habitlab_chart_chart);
		
		// Zero means no color was given, so the chart keeps its own line color.
		if (this.chartColor != 0) {
			this.chart.setLineColor(this.chartColor);
		}
		
		if (!this.showOverlays) {
			v.findViewById(R.id.day_chart_overlay).setVisibility(View.GONE);
		}
		
		return v;
	}

	@Override
	public void setFacts(List<Fact> rawFacts, Period factPeriod,
			Accumulator summary, ValueFormatter formatter) {

		AppLog.debug("PagedLineChartFragment", "setFacts: " + rawFacts + ", summary: " + summary + ", formatter: " + formatter
														+ ", period: " + factPeriod);
		
		// ignore calls while no activity is attached
		if (getActivity() == null) {
			return;
		}
		
		// reset summary
		summary.reset();
		
		List<Long> data = factPeriod.bucketize(rawFacts);
		
		// apply cumulative daily limit
		if (this.isTimeQuery) {
			// The per-bucket cap is the period resolution in seconds, so bucket values are
			// compared as seconds.
			long dailyLimit = factPeriod.getResolution().seconds;
			applyDailyLimit(data, dailyLimit);
		}
		
		Accumulator chartAccumulator = Accumulator.create(false);
		
		for (long point : data) {
			summary.add(point);
			chartAccumulator.add(point);
		}
		
		this.chart.setDataPoints(data,
								 chartAccumulator.value(),
								 formatter);
		
		this.chart.setColumnCount(factPeriod.getBucketCount());
		
		
		// Day periods use the fixed hourly labels; every other period gets per-day labels.
		String[] labels = (factPeriod instanceof DayPeriod)
						? DAY_LABELS
						: buildDayLabels(factPeriod);
		
		this.chart.setLabels(1, 0, labels);
		
		
		TextView sumView = (TextView)getActivity().findViewById(R.id.period_summary_text);
		
		
		// INVISIBLE hides the summary for empty input while keeping its layout space.
		if (rawFacts.isEmpty()) {
			sumView.setVisibility(View.INVISIBLE);
		} else {
			sumView.setVisibility(View.VISIBLE);
			if (this.chartColor != 0) {
				sumView.setTextColor(this.chartColor);
			}
			sumView.setText(formatter.format((long)summary.value()));
		}
		
		AppLog.debug("PagedLineChartFragment", "setFacts end");
	}
	
	
	/**
	 * Walks the buckets from last to first and carries any amount above maxValue into the earlier
	 * bucket, so overflow moves toward the start. With [0, 50, 200] and a limit of 60, 200 becomes
	 * 60 carrying 140. Then 50+140 becomes 60 carrying 130, and 0+130 becomes 60 carrying 70. The
	 * result is [60, 60, 60], and the 70 left past index 0 is dropped.
	 */
	private static void applyDailyLimit(List<Long> buckets, long maxValue) {
		long surplus = 0;
		for (int i = buckets.size() - 1; i >= 0; i--) {
			surplus += buckets.get(i);
			
			buckets.set(i, Math.min(surplus, maxValue));
			surplus = Math.max(0, surplus - maxValue);
		}
	}
	
	
	/**
	 * Builds one label per bucket, starting at the period start and stepping one day per bucket.
	 * DAY_OF_WEEK minus one gives 0 for Sunday, which indexes habitlab_day_labels for week
	 * periods. Other periods label only buckets where that index is 2, a Tuesday, with the
	 * formatted date.
	 */
	private String[] buildDayLabels(Period factPeriod) {
		
		int count = factPeriod.getBucketCount();
		
		Date currentDate = factPeriod.getStart();
		String[] labels = new String[count];
		Arrays.fill(labels, "");
		
		String[] defaultLabels = getResources().getStringArray(R.array.habitlab_day_labels);
		String format = getResources().getString(R.string.habitlab_format_day);
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentDate);
		
		for (int i = 0; i < count; i++) {
			
			int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
			
			if (factPeriod instanceof WeekPeriod) {
				labels[i] = defaultLabels[day];
			} else {
				if (day == 2) { // special month label case
					labels[i] = dateFormat.format(cal.getTime());
				} else {
					labels[i] = "";
				}
			}
			
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		return labels;
	}

}
