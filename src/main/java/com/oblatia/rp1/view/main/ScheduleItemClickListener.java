package com.oblatia.rp1.view.main;

import android.view.View;

import com.oblatia.rp1.core.schedule.RecurringSchedule;

/**
 * Passes the tapped schedule to showScheduleDialog, reached through the adapter's package-visible
 * activity field.
 */
final class ScheduleItemClickListener implements View.OnClickListener {
    private RecurringSchedule schedule;
    private ScheduleAdapter adapter;

    ScheduleItemClickListener(ScheduleAdapter adapter, RecurringSchedule schedule) {
        this.adapter = adapter;
        this.schedule = schedule;
    }

    @Override
    public void onClick(View view) {
        adapter.activity.showScheduleDialog(schedule);
    }
}
