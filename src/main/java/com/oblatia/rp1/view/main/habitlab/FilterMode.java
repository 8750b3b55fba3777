/*
 * Two ways of sorting usage lists, by duration or by access count. Each carries a ValueFormatter
 * key and a numeric order, and toggle switches between them.
 */
package com.oblatia.rp1.view.main.habitlab;

import com.oblatia.rp1.R;
import com.oblatia.rp1.view.habitlab.ValueFormatter;

import java.io.Serializable;

public enum FilterMode implements Serializable {
	Time(R.string.filter_by_time, 0, ValueFormatter.DURATION),
	Count(R.string.filter_by_access, 1, ValueFormatter.COUNT);
	
	public final ValueFormatter sortKey;

	public static final FilterMode DEFAULT = FilterMode.Count;

	public final int sortOrder;
	
	private FilterMode(int titleResource, int order, ValueFormatter key) {
		this.sortOrder = order;
		this.sortKey = key;
	}
	
	/**
	 * Every mode other than Time maps to Time, so with two constants the result alternates: Time
	 * gives Count, and Count gives Time.
	 */
	public final FilterMode toggle() {
		switch(this) {
			case Time:
				return Count;
			default:
				return Time;
		}
	}
	
}
