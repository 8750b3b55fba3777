/*
 * Computes today's score, yesterday's score and a seven-day average on a background thread for
 * ScoreChartFragment. The date is read from the fragment's factPeriod at load time. Starting the
 * loader always forces a fresh load.
 */
package com.oblatia.rp1.view.habitlab;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.format.DateUtils;

import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.facts.DaySpanPeriod;
import com.oblatia.rp1.core.facts.ScoreCalculator;
import com.oblatia.rp1.core.facts2.FactManager;
import com.oblatia.rp1.core.facts2.ScoreSummary;
import com.oblatia.rp1.core.util.AppLog;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * Loader that calculates the score summary in the background.
 */
public final class ScoreLoader extends AsyncTaskLoader<ScoreSummary> implements Serializable {

	private FactManager period;
	private ScoreChartFragment fragment;
	
	public ScoreLoader(ScoreChartFragment fragment, Context context, FactManager period) {
		super(context);

		this.fragment = fragment;
		this.period = period;
	}
	
	@Override
	protected void onStartLoading() {
		forceLoad();
	}

	@Override
	public ScoreSummary loadInBackground() {
		
		// Yesterday is exactly one day in milliseconds earlier, and the average uses a seven-day
		// span built from the same date.
		Date date = fragment.factPeriod.getDate();
		int todayScore = period.scoreForDate(date);
		int yesterdayScore = period.scoreForDate(new Date(date.getTime() - DateUtils.DAY_IN_MILLIS));
		int averageScore = period.getAverageScore(new DaySpanPeriod(7, date));
		
		// In debug mode the hourly counts are only logged, never returned.
		if (GlobalContext.getAppState().debugMode) {
			Map<Integer, Integer> data = ScoreCalculator.getHourlyCounts();
			for (int key : data.keySet()) {
				AppLog.debug("ScoreChartFragment", "hour points for " + key + " : " + data.get(key).intValue());
			}
		}
		
		return new ScoreSummary(todayScore, averageScore, yesterdayScore);
	}
}
