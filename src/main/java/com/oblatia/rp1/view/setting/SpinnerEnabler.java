package com.oblatia.rp1.view.setting;

import android.widget.AdapterView;

/**
 * Attaches the listener and enables the spinner after it received its initial selection.
 */
final class SpinnerEnabler implements Runnable {

	private SettingAutoreplyActivity activity;

	private AdapterView.OnItemSelectedListener listener;

	SpinnerEnabler(SettingAutoreplyActivity settingAutoreplyActivity, AdapterView.OnItemSelectedListener listener) {
		this.activity = settingAutoreplyActivity;
		this.listener = listener;
	}

	@Override
	public final void run() {
		// The listener is attached before the spinner is enabled, so the user cannot pick a value
		// before picks are recorded.
		activity.spinner.setOnItemSelectedListener(listener);
		activity.spinner.setEnabled(true);
	}
}
