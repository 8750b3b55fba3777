/*
 * Runs on the main thread after CalendarRefreshTask and reloads the settings screen's
 * upcoming-event list.
 */
package com.oblatia.rp1.view.calendar;

import com.oblatia.rp1.core.util.AppLog;

final class CalendarRefreshUiTask implements Runnable {
	
	private CalendarRefreshTask task;
	
	CalendarRefreshUiTask(CalendarRefreshTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		AppLog.debug("CalendarSettings", "run ui");
		this.task.settingsActivity.refreshEventList();
	}
}
