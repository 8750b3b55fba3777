/*
 * Handles a tap on a delete control by asking the owning SchedulingActivity to remove the given
 * recurring schedule, then closing the dialog the listener was built with.
 */
package com.oblatia.rp1.view.main;

import android.app.AlertDialog;
import android.view.View;

import com.oblatia.rp1.core.schedule.RecurringSchedule;
import com.oblatia.rp1.core.util.AppLog;

final class DeleteClickListener implements View.OnClickListener {
    private SchedulingActivity activity;
    private RecurringSchedule schedule;
    private AlertDialog dialog;

    DeleteClickListener(SchedulingActivity activity, RecurringSchedule schedule, AlertDialog dialog) {
        this.activity = activity;
        this.schedule = schedule;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        AppLog.debug("SchedulingActivity", "onClick delete");

        activity.removeSchedule(schedule);

        // Dismissing only after removeSchedule returns means the dialog stays open until that call
        // completes.
        dialog.dismiss();
    }
}
