package com.oblatia.rp1.analytics;

import com.oblatia.rp1.core.sendToServer.ReportingService;
import com.oblatia.rp1.core.util.GlobalSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns analytics events into reports for the survey server while statistics are allowed.
 */
public final class OfflyticsListener implements Analytics.Listener {

	public static void init() {
		Analytics.getInstance().addListener(new OfflyticsListener());
	}

	@Override
	public void onEvent(Map<String, Object> event) {
		if (GlobalSettings.getInstance().isAllowStatistics()) {
			ReportingService.enqueueReport(new HashMap<String, Object>(event));
		}
	}
}
