package com.oblatia.rp1.analytics;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics, which can't be had here: it keeps the events it is handed and
 * notes uncaught exceptions before it hands them on to the app's crash handler.
 */
public final class GoogleAnalyticsListener implements Analytics.Listener {

	public static final List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();

	public static void install(Application application, final Thread.UncaughtExceptionHandler crashHandler) {
		Analytics.getInstance().addListener(new GoogleAnalyticsListener());
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Map<String, Object> crash = new HashMap<String, Object>();
				crash.put("type", "crash");
				crash.put("label", String.valueOf(ex));
				new GoogleAnalyticsListener().onEvent(crash);
				crashHandler.uncaughtException(thread, ex);
			}
		});
	}

	@Override
	public void onEvent(Map<String, Object> event) {
		synchronized (events) {
			events.add(event);
		}
	}
}
