package com.oblatia.rp1.view.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.schedule.ProfileScheduler;
import com.oblatia.rp1.core.schedule.RecurringSchedule;
import com.oblatia.rp1.core.schedule.Weekday;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.BooleanSetting;
import com.oblatia.rp1.core.util.CommonUtils;
import com.oblatia.rp1.view.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Manages setting up recurring schedules.
 */
public class SchedulingActivity extends BaseActivity {

    /**
     * Adapter that manages displaying of the list items.
     */
    private ScheduleAdapter schedulesAdapter;

    /**
     * Prepares the activity.
     *
     * @param savedInstanceState - the previous state of the activity, not used
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.scheduling_layout);
        this.setupToolbar(R.id.toolbar);
        this.setTitle(R.string.advanced_scheduling);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The adapter starts empty. Schedules arrive through setSchedules after loadSchedules runs
        // in onResume.
        this.schedulesAdapter = new ScheduleAdapter(this, this, new ArrayList<RecurringSchedule>());

        ListView listView = (ListView) this.findViewById(R.id.schedules_list);
        listView.setAdapter(this.schedulesAdapter);
    }

    /**
     * Shows the dialog for creating a new schedule or editing an existing one.
     *
     * @param rs - the schedule to edit, or null to create a new one
     */
    void showScheduleDialog(@Nullable RecurringSchedule rs) {
        // A new list is made so that the spinner and the indexOf lookup below use the same
        // entries.
        List profiles = new ArrayList<>(ProfileProvider.getInstance().getActiveProfiles());
        View dialogView = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.adv_schedule_layout, null);
        Spinner profileSelect = (Spinner) dialogView.findViewById(R.id.scheduled_profile);
        profileSelect.setAdapter(new ArrayAdapter(this, R.layout.profile_spinner_item, profiles));
        TextView startTimeValue = (TextView) dialogView.findViewById(R.id.schedule_start_time_value);
        TextView endTimeValue = (TextView) dialogView.findViewById(R.id.schedule_end_time_value);
        TimePicker startPicker = (TimePicker) dialogView.findViewById(R.id.startTimePicker);
        TimePicker endPicker = (TimePicker) dialogView.findViewById(R.id.endTimePicker);
        dialogView.findViewById(R.id.rs_profile_info).setOnClickListener(new BlockSpinnerClickListener(this, profileSelect));

        // One listener serves both pickers, so it receives both pickers and both labels.
        TimeChangedListener timeChangedListener = new TimeChangedListener(this, endPicker, startPicker, startTimeValue, endTimeValue);
        startPicker.setOnTimeChangedListener(timeChangedListener);
        endPicker.setOnTimeChangedListener(timeChangedListener);
        dialogView.findViewById(R.id.schedule_start_time_line).setOnClickListener(new ToggleTimePickerListener(this, endPicker, startPicker));
        dialogView.findViewById(R.id.schedule_end_time_line).setOnClickListener(new ToggleSecondTimePickerListener(this, startPicker, endPicker));
        dialogView.setOnClickListener(new HideTimePickersListener(this, endPicker, startPicker));

        AlertDialog scheduleDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        dialogView.findViewById(R.id.schedule_save_button).setOnClickListener(new SaveScheduleButtonListener(this, scheduleDialog, rs));

        // new schedules default to the current hour and last one hour
        Calendar calendar = Calendar.getInstance();
        int startHour = rs == null ? calendar.get(Calendar.HOUR_OF_DAY) : rs.getStartHour();
        int startMinute = rs == null ? calendar.get(Calendar.MINUTE) : rs.getStartMinute();
        // Adding one hour rolls over midnight, so a 23:40 start gives a 00:40 end.
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        int endHour = rs == null ? calendar.get(Calendar.HOUR_OF_DAY) : rs.getEndHour();
        int endMinute = rs == null ? calendar.get(Calendar.MINUTE) : rs.getEndMinute();
        // Picker values are applied by a posted runnable, so they are set on a later pass of the
        // UI thread, not during construction.
        startPicker.post(new TimePickerSync(this, startPicker, startHour, startMinute, endPicker, endHour, endMinute, timeChangedListener));

        Button deleteButton = (Button) dialogView.findViewById(R.id.schedule_delete_button);
        if (rs == null) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setOnClickListener(new DeleteClickListener(this, rs, scheduleDialog));
            List days = rs.getDays();
            // The button order must match Weekday.values(), because index i maps to the i-th
            // constant. saveScheduleFromDialog uses the same order.
            int[] dayBtnIds = new int[]{R.id.day_mo, R.id.day_tu, R.id.day_we, R.id.day_th, R.id.day_fr, R.id.day_sa, R.id.day_su};
            for (int i = 0; i < 7; i++) {
                ((ToggleButton) dialogView.findViewById(dayBtnIds[i])).setChecked(days.contains(Weekday.values()[i]));
            }
            profileSelect.setSelection(profiles.indexOf(ProfileProvider.getInstance().getProfile(rs.profileId)));
        }
        scheduleDialog.show();
    }

    /**
     * Handles clicks on the delete icon.<br>
     * <br>
     * Deletes the selected schedule and updates the display.
     *
     * @param rs - the schedule to delete
     */
    protected final void removeSchedule(@NonNull RecurringSchedule rs) {
        // The add button is refreshed after removal, since dropping below 3 schedules shows it
        // again.
        this.schedulesAdapter.remove(rs);
        rs.delete();
        this.updateAddButton();
        // The deleted schedule's alarms go, and the next remaining event is planned.
        ProfileScheduler.getInstance(this).cancelRecurring(rs);
        ProfileScheduler.getInstance(this).scheduleNextIncoming();
    }

    /**
     * Calculates a time point in milliseconds that represents the value in the time picker.
     *
     * @param picker - the time picker that contains hour and minute information
     * @return a time point in milliseconds
     */
    private static long getTimeMillis(@NonNull TimePicker picker) {
        // The result is milliseconds since midnight, with no date or time zone. For example, 13:30
        // gives 13*3600000 + 30*60000 = 48600000.
        long millis = picker.getCurrentHour() * 3600 * 1000L;
        millis += picker.getCurrentMinute() * 60 * 1000L;

        return millis;
    }

    /**
     * Collects and validates values from the schedule dialog.
     *
     * @param dialog       - the schedule dialog
     * @param rs           - the schedule object
     * @param ignoreErrors - true if errors should be overwritten
     * @return true if the schedule has been saved
     */
    boolean saveScheduleFromDialog(@NonNull Dialog dialog, RecurringSchedule rs, boolean ignoreErrors) {
        AppLog.debug("SchedulingActivity", "saveScheduleFromDialog");
        boolean result = false;

        try {
            // collect values from the controls
            long start = getTimeMillis((TimePicker) dialog.findViewById(R.id.startTimePicker));
            long end = getTimeMillis((TimePicker) dialog.findViewById(R.id.endTimePicker));
            Spinner select = (Spinner) dialog.findViewById(R.id.scheduled_profile);
            // With no selected profile this throws. The catch below then logs the error and the
            // method returns false.
            long profileId = ((Profile) select.getSelectedItem()).getId();

            List<Weekday> days = new ArrayList<>();
            int[] dayBtnIds = new int[]{R.id.day_mo, R.id.day_tu, R.id.day_we, R.id.day_th, R.id.day_fr, R.id.day_sa, R.id.day_su};
            for (int i = 0; i < dayBtnIds.length; i++) {
                if (((ToggleButton) dialog.findViewById(dayBtnIds[i])).isChecked())
                    days.add(Weekday.values()[i]);
            }
            AppLog.debug("SchedulingActivity", "#days: " + days.size());

            // With ignoreErrors set, the conflict check is skipped and the schedule is saved as
            // entered.
            if (!ignoreErrors) {
                // check for conflict with other recurring schedules
                RecurringSchedule conflict = RecurringSchedule.findConflict(rs, start, end, days);
                AppLog.debug("SchedulingActivity", "rs: " + rs);
                AppLog.debug("SchedulingActivity", "conflict" + conflict);
                // A match with the schedule being edited is not treated as a conflict.
                if ((conflict != null) && (conflict != rs)) {
                    AppLog.debug("SchedulingActivity", "show conflict dialog");
                    // show conflict dialog
                    this.showConflictDialog(rs, profileId, start, end, days, conflict, dialog);
                    // This returns false: nothing is saved until the user answers the conflict
                    // dialog.
                    return result;
                }
            }

            // save schedule
            this.saveSchedule(rs, profileId, start, end, days);
            result = true;
        } catch (Exception e) {
            // Any exception leaves result false, so a failed save is reported as not saved.
            AppLog.errorWithError("SchedulingActivity", "saveScheduleFromDialog", e);
        }

        return result;
    }

    /**
     * Asks the user whether he really wants to save this schedule.<br>
     * <br>
     * In order to add the schedule to the list, certain values have to be overwritten.
     *
     * @param rs         - the schedule being edited
     * @param profileId  - which profile should be activated
     * @param start      - when to start the schedule
     * @param end        - when to end the schedule
     * @param days       - on which days the schedule should be active
     * @param conflictRs - the conflicting schedule
     * @param dialog     - the schedule dialog
     */
    private void showConflictDialog(@Nullable final RecurringSchedule rs, final long profileId, long start, long end, final List days, @NonNull RecurringSchedule conflictRs, @NonNull Dialog dialog) {
        AppLog.debug("SchedulingActivity", "showConflictDialog");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        AlertDialog conflictDialog = alertDialogBuilder
                .setTitle(R.string.rs_conflict_dialog_title)
                .setMessage(this.getString(R.string.rs_conflict_dialog_message, ProfileProvider.getInstance().getProfileName(conflictRs.profileId)))
                .setPositiveButton(R.string.rs_conflict_dialog_save, new SaveScheduleClickListener(this, rs, profileId, start, end, days, dialog))
                .setNegativeButton(R.string.general_cancel, new DismissClickListener(this)).create();

        conflictDialog.show();
    }

    /**
     * Saves a schedule.
     *
     * @param rs        - reference to the original schedule if editing mode
     * @param profileId - which profile should be activated
     * @param start     - when to start the schedule
     * @param end       - when to end the schedule
     * @param days      - on which days the schedule should be active
     */
    final void saveSchedule(@Nullable RecurringSchedule rs, long profileId, long start, long end, List days) {
        // The list is copied into an array because create and setDays take Weekday[].
        Weekday[] d = new Weekday[days.size()];
        days.toArray(d);

        if (rs == null) { // create new schedule
            rs = RecurringSchedule.create(profileId, start, end, d);
            this.schedulesAdapter.add(rs);
        } else { // edit existing
            // All fields are set before save(), so the stored record holds the new values.
            rs.profileId = profileId;
            rs.setDays(d);
            rs.setStartTime(start);
            rs.setEndTime(end);
            rs.save();
            this.schedulesAdapter.notifyDataSetChanged();
        }

        this.updateAddButton();
        // The next run is rescheduled after every create or edit, so it reflects the changed list.
        ProfileScheduler.getInstance(this).scheduleNextIncoming();
    }

    /**
     * Asks to activate recurring schedules if they are not activated yet, otherwise loads them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug("SchedulingActivity", "onResume");
        Analytics.getInstance().subscribe("AdvancedScheduling");

        // Until the flag is set, schedules are not loaded. The dialog's buttons decide what
        // happens next.
        if (!new AppPreferences().getFlag(BooleanSetting.RSActivated)) {
            Analytics.getInstance().subscribe("recurring-schedules", "activation", "asked");

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder
                    .setTitle(R.string.general_additional_feature)
                    .setMessage(R.string.rs_activate_dialog_text)
                    .setPositiveButton(R.string.general_activate, new ActivateClickListener(this))
                    .setNegativeButton(R.string.general_cancel, new DismissActivationListener(this)).create().show();
        } else {
            this.loadSchedules();
        }
    }

    /**
     * Loads recurring schedules in the background.
     */
    final void loadSchedules() {
        ProgressDialog loadingDialog = CommonUtils.createProgressDialog(this);
        loadingDialog.show();

        LoadSchedulesTask task = new LoadSchedulesTask(this, loadingDialog);
        task.execute();

        // This runs while the task may still be loading. setSchedules calls it again with the
        // loaded list.
        this.updateAddButton();
    }

    /**
     * Shows the add button only while fewer than 3 recurring schedules exist.
     */
    private void updateAddButton() {
        // At most 3 schedules are allowed. With 3 or more, the button is hidden and its listener
        // removed.
        boolean show = this.schedulesAdapter.getCount() < 3;

        this.findViewById(R.id.add_schedule_button).setOnClickListener(show ? new ResetClickListener(this) : null);
        this.findViewById(R.id.add_schedule_button).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the displayed schedules.
     *
     * @param schedules - new list of recurring schedules
     */
    protected final void setSchedules(@NonNull List schedules) {
        AppLog.debug("SchedulingActivity", "setSchedules: " + schedules.size());
        // Clearing first makes this a replacement of the displayed list, not a merge.
        this.schedulesAdapter.clear();
        this.schedulesAdapter.addAll(schedules);
        this.updateAddButton();
    }
}
