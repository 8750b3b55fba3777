package com.oblatia.rp1.view.main;

import android.widget.TextView;
import android.widget.TimePicker;

final class TimeChangedListener implements TimePicker.OnTimeChangedListener {
	private TimePicker startPicker;
	private TimePicker endPicker;
	private TextView startLabel;
	private TextView endLabel;

	TimeChangedListener(SchedulingActivity schedulingActivity, TimePicker picker, TimePicker picker2,
			TextView tvFrom, TextView tvTo) {
		this.startPicker = picker;
		this.endPicker = picker2;
		this.startLabel = tvFrom;
		this.endLabel = tvTo;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

		// The picker that fired supplies its new values from the callback arguments; the other
		// picker is read directly.
		int originHour = view == startPicker ? hourOfDay : startPicker.getCurrentHour();
		int originMinute = view == startPicker ? minute : startPicker.getCurrentMinute();
		int endHour = view == endPicker ? hourOfDay : endPicker.getCurrentHour();
		int endMinute = view == endPicker ? minute : endPicker.getCurrentMinute();
		// Times are compared as minutes since midnight, so 07:30 is 450 and 23:15 is 1395.
		boolean to1AM = (endHour * 60 + endMinute) >= (originHour * 60 + originMinute);
		if (view == endPicker) {
			startLabel.setText(String.format("%02d:%02d", endHour, endMinute));
		}
		endLabel.setText(String.format("%02d:%02d%s", originHour, originMinute, to1AM ? " +1" : ""));
	}
}
