/*
 * Click listener that sets both the start and end time pickers to GONE, so they stop taking layout
 * space; repeated clicks leave them hidden.
 */
package com.oblatia.rp1.view.main;

import android.view.View;
import android.widget.TimePicker;

final class HideTimePickersListener implements View.OnClickListener {
	private TimePicker startPicker;
	private TimePicker endPicker;

	HideTimePickersListener(SchedulingActivity activity, TimePicker picker, TimePicker picker2) {
		this.startPicker = picker;
		this.endPicker = picker2;
	}

	@Override
	public void onClick(View v) {
		startPicker.setVisibility(View.GONE);
		endPicker.setVisibility(View.GONE);
	}
}
