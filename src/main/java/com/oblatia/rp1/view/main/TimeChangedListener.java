/*
 * Keeps the start and end labels in HH:MM form as either time picker changes, and marks an end
 * time that falls on the next day.
 */
package com.oblatia.rp1.view.main;

import android.widget.TextView;
import android.widget.TimePicker;

final class TimeChangedListener implements TimePicker.OnTimeChangedListener {
	private TimePicker endPicker;
	private TimePicker startPicker;
	private TextView startLabel;
	private TextView endLabel;

	TimeChangedListener(SchedulingActivity schedulingActivity, TimePicker endPicker, TimePicker startPicker,
			TextView tvFrom, TextView tvTo) {
		this.endPicker = endPicker;
		this.startPicker = startPicker;
		this.startLabel = tvFrom;
		this.endLabel = tvTo;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

		// The new value of the changed picker comes from the arguments; the other picker is read
		// as it currently stands.
		int endHour = view == endPicker ? hourOfDay : endPicker.getCurrentHour();
		int endMinute = view == endPicker ? minute : endPicker.getCurrentMinute();
		int startHour = view == startPicker ? hourOfDay : startPicker.getCurrentHour();
		int startMinute = view == startPicker ? minute : startPicker.getCurrentMinute();
		// Times are compared as minutes since midnight, and an end at or before the start means
		// the next day. Example: 22:00 to 06:00 gives 1320 >= 360, so the end shows 06:00 +1;
		// equal times also count.
		boolean to1AM = (startHour * 60 + startMinute) >= (endHour * 60 + endMinute);
		// The start label changes only when the start picker moves; the end label is rewritten
		// every time, since its suffix depends on both times.
		if (view == startPicker) {
			startLabel.setText(String.format("%02d:%02d", startHour, startMinute));
		}
		endLabel.setText(String.format("%02d:%02d%s", endHour, endMinute, to1AM ? " +1" : ""));
	}
}
