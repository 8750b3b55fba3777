/*
 * Binds recurring schedules to list rows showing the profile name, running days, and start and end
 * times. Items come from a raw ArrayAdapter list and are cast to RecurringSchedule in getView.
 * Tapping a row goes through ScheduleItemClickListener, which calls back into the package-visible
 * activity field.
 */
package com.oblatia.rp1.view.main;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.schedule.RecurringSchedule;

import java.util.List;

final class ScheduleAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    private ProfileProvider profiles;
    final SchedulingActivity activity;
    /**
     * Loaded once in the constructor and passed to describeDays for each row.
     */
    private String[] dayNames;

    public ScheduleAdapter(SchedulingActivity activity, Context context, List schedulings) {
        super(context, R.layout.scheduled_info_layout, schedulings);

        this.activity = activity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        profiles = ProfileProvider.getInstance();
        dayNames = getContext().getResources().getStringArray(R.array.scheduled_day_names);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        RecurringSchedule item = (RecurringSchedule) super.getItem(position);

        // A recycled row view is reused; inflating with attachToRoot false lets the list attach
        // the row itself.
        if (v == null) {
            v = inflater.inflate(R.layout.scheduled_info_layout, parent, false);
        }

        TextView profileName = (TextView) v.findViewById(R.id.profile_name);
        TextView runningDays = (TextView) v.findViewById(R.id.running_days);
        TextView startTime = (TextView) v.findViewById(R.id.start_time);
        TextView endTime = (TextView) v.findViewById(R.id.end_time);

        profileName.setText(profiles.getProfileName(item.profileId));
        runningDays.setText(item.describeDays(dayNames));
        // The flag is true when the device uses 12-hour time, and it is checked on each bind, so a
        // settings change shows on the next redraw.
        startTime.setText(item.formatStartTime(!DateFormat.is24HourFormat(getContext())));
        endTime.setText(item.formatEndTime(!DateFormat.is24HourFormat(getContext())));

        // A fresh listener is set on every bind, so a recycled row opens the schedule it now shows
        // rather than an earlier one.
        v.setOnClickListener(new ScheduleItemClickListener(this, item));

        return v;
    }
}
