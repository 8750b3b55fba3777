/*
 * Click listener that hides the start picker and toggles the end picker, so the start picker is
 * always hidden after a click.
 */
package com.oblatia.rp1.view.main;

import android.view.View;
import android.widget.TimePicker;

final class ToggleSecondTimePickerListener implements View.OnClickListener {
	private TimePicker startPicker;
	private TimePicker endPicker;

	ToggleSecondTimePickerListener(SchedulingActivity activity, TimePicker fromTimePicker, TimePicker toTimePicker) {
		this.startPicker = fromTimePicker;
		this.endPicker = toTimePicker;
	}

	@Override
	public void onClick(View v) {
		startPicker.setVisibility(View.GONE);
		// Any state other than VISIBLE, including INVISIBLE, counts as hidden and becomes VISIBLE.
		endPicker.setVisibility(endPicker.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
	}
}
