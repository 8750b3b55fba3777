/*
 * Runnable that sets a start and an end TimePicker to given times, then calls the supplied
 * time-change listener for each picker in turn. The listener thus sees both times even when the
 * values set were already shown. The activity passed to the constructor is not kept.
 */
package com.oblatia.rp1.view.main;

import android.widget.TimePicker;

final class TimePickerSync implements Runnable {
    private TimePicker startPicker, endPicker;
    private int startHour, startMinute, endHour, endMinute;
    private TimePicker.OnTimeChangedListener listener;

    TimePickerSync(SchedulingActivity activity, TimePicker startPicker, int startHour, int startMinute, TimePicker endPicker, int endHour, int endMinute, TimePicker.OnTimeChangedListener listener) {
        this.startPicker = startPicker;
        this.startHour = startHour;
        this.startMinute = startMinute;

        this.endPicker = endPicker;
        this.endHour = endHour;
        this.endMinute = endMinute;

        this.listener = listener;
    }

    @Override
    public void run() {
        // Both pickers are set before either listener call, so when the listener handles the start
        // time, the end picker already holds its new value.
        startPicker.setCurrentHour(startHour);
        startPicker.setCurrentMinute(startMinute);

        endPicker.setCurrentHour(endHour);
        endPicker.setCurrentMinute(endMinute);

        // force update
        listener.onTimeChanged(startPicker, startHour, startMinute);
        listener.onTimeChanged(endPicker, endHour, endMinute);
    }
}
