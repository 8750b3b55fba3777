/*
 * Holds chart row data that is fixed at construction except weight, which callers set afterwards
 * to the bar's share of the row. appPackage is null when the four-argument constructor is used, as
 * contact rows do.
 */
package com.oblatia.rp1.view.habitlab;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * Data class for items visualized by a bar chart fragment.
 */
public final class BarChartItem implements Serializable {

	public final String label;
	public final String value;
	public final Drawable icon;
	public final int color;
	
	public final String appPackage;
	
	public float weight;
	
	public BarChartItem(String label, String value, Drawable icon, int color, String appPackage) {
		this.label = label;
		this.value = value;
		this.icon = icon;
		this.color = color;
		this.appPackage = appPackage;
	}
	
	public BarChartItem(String label, String value, Drawable icon, int color) {
		this(label, value, icon, color, null);
	}
}
