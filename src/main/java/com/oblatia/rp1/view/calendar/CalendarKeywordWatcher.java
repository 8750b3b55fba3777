/*
 * Copies the keyword field into the calendar config's title after every edit; the config is saved
 * later by CalendarSettingActivity.onPause or by CalendarRefreshTask.
 */
package com.oblatia.rp1.view.calendar;

import android.text.Editable;
import android.text.TextWatcher;

import com.oblatia.rp1.core.util.AppLog;

final class CalendarKeywordWatcher implements TextWatcher {
	private CalendarSettingActivity activity;

	CalendarKeywordWatcher(CalendarSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void afterTextChanged(Editable e) {
		AppLog.debug("CalendarSettings", "afterTextChanged");
		// The whole field text replaces the title each time.
		this.activity.config.setTitle(this.activity.keywordsEdit.getText().toString());
	}
}
