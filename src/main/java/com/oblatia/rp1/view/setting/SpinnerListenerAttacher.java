package com.oblatia.rp1.view.setting;

import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Runnable which attaches the listener after the spinner received its initial start settings.
 * 
 */
final class SpinnerListenerAttacher implements Runnable {

	private Spinner spinner;

	private AdapterView.OnItemSelectedListener listener;

	SpinnerListenerAttacher(SettingActivity settingActivity, Spinner spinner,
			AdapterView.OnItemSelectedListener listener) {
		this.spinner = spinner;
		this.listener = listener;
	}

	@Override
	public final void run() {
		// Runs in a posted runnable, so the listener does not receive the spinner's initial
		// selection.
		spinner.setOnItemSelectedListener(listener);
	}
}
