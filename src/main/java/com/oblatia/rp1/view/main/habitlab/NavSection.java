/*
 * Navigation-bar sections, each tied to a button view id, a chart colour resource and a flag for
 * whether it has a detail view. fromButtonId maps a clicked button back to its section.
 */
package com.oblatia.rp1.view.main.habitlab;

import com.oblatia.rp1.R;

import java.io.Serializable;

public enum NavSection implements Serializable {
	Score(R.id.habitlab_navbar_score_button, R.color.chart_score, false),
	Device(R.id.habitlab_navbar_device_usage_button, R.color.chart_device, true),
	Apps(R.id.habitlab_navbar_apps_button, R.color.chart_apps, true),
	Communications(R.id.habitlab_navbar_contacts_button, R.color.chart_communications, true),
	Facts(R.id.habitlab_navbar_facts_button, R.color.chart_facts, false);
	
	public static final NavSection DEFAULT = Score;
	
	public final int buttonId;
	public final int colorId;
	/**
	 * Only Device, Apps and Communications set this flag.
	 */
	public final boolean hasDetail;
	
	private NavSection(int button, int color, boolean withDetail) {
		this.buttonId = button;
		this.colorId = color;
		this.hasDetail = withDetail;
	}
	
	/**
	 * Scans all five sections in declaration order and returns null when no button id matches, so
	 * callers must handle null.
	 */
	public static NavSection fromButtonId(int id) {
		for(NavSection cs : NavSection.values()) {
			if (cs.buttonId == id) {
				return cs;
			}
		}
		
		return null;
	}
}
