package com.oblatia.rp1.view.widget;

/**
 * A configured widget: the profile it starts and the key of its WidgetDuration.
 */
public class WidgetSchedule {

	public final int widgetId;
	public final long profileId;
	public final String duration;

	public WidgetSchedule(int widgetId, long profileId, String duration) {
		this.widgetId = widgetId;
		this.profileId = profileId;
		this.duration = duration;
	}

	@Override
	public String toString() {
		return "WidgetSchedule [widgetId=" + widgetId + ", profileId=" + profileId + ", duration=" + duration + "]";
	}
}
