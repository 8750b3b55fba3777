/*
 * Click listener that hides the start picker and flips the end picker between VISIBLE and GONE.
 */
package com.oblatia.rp1.view.main;

import android.view.View;
import android.widget.TimePicker;

final class ToggleTimePickerListener implements View.OnClickListener {
	private TimePicker startPicker;
	private TimePicker endPicker;

	ToggleTimePickerListener(SchedulingActivity activity, TimePicker fromTimePicker, TimePicker toTimePicker) {
		this.startPicker = fromTimePicker;
		this.endPicker = toTimePicker;
	}

	@Override
	public void onClick(View v) {
		startPicker.setVisibility(View.GONE);
		// INVISIBLE counts as hidden here and becomes VISIBLE.
		endPicker.setVisibility(endPicker.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
	}
}
