/*
 * Reporting period lengths that convert to and from Period objects. createInterval builds a Day,
 * Week or Month period from a date, and fromInterval recovers the type from a period's class.
 */
package com.oblatia.rp1.view.main.habitlab;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.facts.DayPeriod;
import com.oblatia.rp1.core.facts.MonthPeriod;
import com.oblatia.rp1.core.facts.Period;
import com.oblatia.rp1.core.facts.WeekPeriod;

import java.util.Date;

public enum PeriodType {
	Day(R.id.period_day),
	Week(R.id.period_week),
	Month(R.id.period_month),
	Year(R.id.period_year);
	
	/**
	 * Year has no case here and returns null, as does any other constant without a case.
	 */
	public final Period createInterval(Date date) {
		switch(this) {
			case Month: return new MonthPeriod(date);
			case Week: return new WeekPeriod(date);
			case Day : return new DayPeriod(date);
		}
		return null;
	}
	
	/**
	 * The concrete classes are checked in turn; any other Period, and null, falls back to Day.
	 */
	public static PeriodType fromInterval(Period interval) {
		if (interval instanceof DayPeriod)
			return PeriodType.Day;
		if (interval instanceof WeekPeriod)
			return PeriodType.Week;
		if (interval instanceof MonthPeriod)
			return PeriodType.Month;
		
		return PeriodType.Day;
	}
	
	private PeriodType(int id) {
	}
	
}
