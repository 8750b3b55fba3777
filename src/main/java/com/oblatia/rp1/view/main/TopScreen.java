/*
 * Top-level screens, each with a label used to look it up and a flag for whether it appears in the
 * menu; a null or unknown label resolves to the default.
 */
package com.oblatia.rp1.view.main;

import com.oblatia.rp1.core.util.AppLog;

import java.io.Serializable;

/**
 * A list of top-level screens for the app
 */
public enum TopScreen implements Serializable {
	Offtime("Offtime", true),
	Habitlab("MyDay", true),
	HabitlabDetails("Insights", false),
	None("none", false);
	
	/**
	 * fromLabel reads this field at call time, so it returns whatever the field holds then.
	 */
	public static TopScreen DEFAULT = Offtime;

	public final String label;
	public final boolean showInMenu;

	TopScreen(String label, boolean showInMenu) {
		this.label = label;
		this.showInMenu = showInMenu;
	}

	/**
	 * Returns the TopScreen corresponding to this label
	 */
	public static TopScreen fromLabel(String currentScreenLabel) {
		AppLog.debug("MainActivity", "TopScreen.get " + currentScreenLabel);
		if (currentScreenLabel == null) return DEFAULT;
		
		for (TopScreen screen : TopScreen.values()) {
			// Labels are matched exactly and case-sensitively; for example "MyDay" gives Habitlab,
			// while "myday" falls back to DEFAULT.
			if (screen.label.equals(currentScreenLabel)) return screen;
		}
		return DEFAULT;
	}
}
