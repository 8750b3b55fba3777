/*
 * Background step of the calendar settings refresh: it saves the current config, reschedules the
 * next incoming calendar event, then posts CalendarRefreshUiTask to reload the event list.
 */
package com.oblatia.rp1.view.calendar;

import com.oblatia.rp1.core.schedule.ProfileScheduler;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.view.BaseFragmentActivity;

final class CalendarRefreshTask implements Runnable {
	final CalendarSettingActivity settingsActivity;
	private BaseFragmentActivity hostActivity;
	private Runnable uiUpdate;
	
	CalendarRefreshTask(CalendarSettingActivity settingsActivity, BaseFragmentActivity hostActivity) {
		this.settingsActivity = settingsActivity;
		this.hostActivity = hostActivity;
		this.uiUpdate = new CalendarRefreshUiTask(this);
	}

	@Override
	public final void run() {
		AppLog.debug("CalendarSettings", "run bg");
		settingsActivity.repository.updateConfig(settingsActivity.config);
		ProfileScheduler.getInstance(this.hostActivity).scheduleNextIncoming();
		// refreshEventList touches views, so it is posted to the main thread through a view
		// instead of being run here.
		settingsActivity.keywordsEdit.post(uiUpdate);
	}
}
