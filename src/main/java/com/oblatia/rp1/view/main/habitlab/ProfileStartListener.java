/*
 * Handles the knob callbacks for MainFragment. For an added range it first checks that profiles
 * are enabled, then collects the confirmations needed into pendingDialogs and shows one dialog at
 * a time. The dialog button listeners in this package edit that set and call showConfirmations
 * again. The chain ends by starting the selected profile once the set is empty, or stops when the
 * set holds Cancel. A scheduled range instead becomes a ScheduledEvent and locks the profile
 * spinner until onUpdate cancels the manual schedule.
 */
package com.oblatia.rp1.view.main.habitlab;

import android.app.AlertDialog;
import android.net.Uri;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.notification.NotificationState;
import com.oblatia.rp1.core.profile.ExitMode;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileManager;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.schedule.ProfileScheduler;
import com.oblatia.rp1.core.schedule.ScheduledEvent;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.CommonUtils;
import com.oblatia.rp1.core.util.GlobalSettings;
import com.oblatia.rp1.view.main.SchedulingCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Receives knob ranges: onRangeAdded starts the selected profile after confirmations,
 * onRangeScheduled schedules it.
 */
final class ProfileStartListener implements SchedulingCallback {

    /**
     * Shared with the click listeners, which add Cancel or remove an answered type. It is cleared
     * at the start of each onRangeAdded, so an earlier Cancel does not block a new range.
     */
    Set pendingDialogs;
    final MainFragment fragment;
    /**
     * The range is kept in these fields because the profile may only start later, after dialog
     * clicks call showConfirmations again.
     */
    private long startTime;
    private long endTime;

    ProfileStartListener(MainFragment parent) {
        this.pendingDialogs = new HashSet();
        this.fragment = parent;
    }

    @Override
    public final void onRangeAdded(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        AppLog.debug("MAIN", "Start Profile @ " + new Date(startTime).toString() + " -> " + new Date(endTime).toString());

        // With profiles disabled globally, only a toast is shown and no confirmation set is built.
        if (!GlobalSettings.getInstance().isProfilesEnabled()) {
            Toast.makeText(this.fragment.getActivity(), R.string.knob_profiles_disabled_message, Toast.LENGTH_LONG).show();
        }
        else {
            Profile selectedProfile = ProfileProvider.getInstance().getSelectedProfile();
            ProfileScheduler scheduler = ProfileScheduler.getInstance(this.fragment.getActivity());
            ScheduledEvent nextEvent = scheduler.getNextIncoming();
            this.pendingDialogs.clear();

            // This is an interval overlap test against the next incoming event only. For a knob
            // range of 10:00–11:00 and an event at 10:30–12:00, 10:30<11:00 and 12:00>10:00, so
            // AskConflict is added. An event at 11:00–12:00 would not be a conflict, because
            // 11:00<11:00 is false.
            if (nextEvent != null && nextEvent.profile.startTime < endTime && nextEvent.profile.endTime > startTime) {
                // conflict detected
                pendingDialogs.add(ConfirmType.AskConflict);
            }
            if (selectedProfile.getExitMode() == ExitMode.NO_EXIT) {
                pendingDialogs.add(ConfirmType.AskPersistence);
            }
            // Always-on profiles ask for notification access only when the listener is not already
            // enabled.
            if (selectedProfile.getAlwaysOn() && !NotificationState.isListenerEnabled(this.fragment.activity)) {
                pendingDialogs.add(ConfirmType.AskNotifications);
            }

            showConfirmations();
        }
    }

    /**
     * Shows at most one dialog per call, in a fixed priority: notifications, then conflict, then
     * persistence. When none of these remains and Cancel is absent, it starts the profile. For
     * example, {AskConflict, AskPersistence} gives the conflict dialog, then after confirm the
     * persistence dialog, then after confirm the start.
     */
    public final void showConfirmations() {
        if (!this.pendingDialogs.contains(ConfirmType.Cancel)) {
            if (this.pendingDialogs.contains(ConfirmType.AskNotifications)) {
                new AlertDialog.Builder(this.fragment.activity)
                        .setTitle(this.fragment.activity.getString(R.string.confirm_main_title))
                        .setMessage(R.string.confirm_notifications)
                        .setPositiveButton(R.string.confirm_notifications_grant, new GrantNotificationsListener(this))
                        .setNegativeButton(R.string.confirm_notifications_cancel, new DismissClickListener(this))
                        .show();
            }
            else if (pendingDialogs.contains(ConfirmType.AskConflict)) {
                // The next event is fetched again instead of stored, so the message names whatever
                // event is next when the dialog appears.
                ScheduledEvent nextEvent = ProfileScheduler.getInstance(this.fragment.activity).getNextIncoming();
                // The conflicting event's start is shown as 24-hour hours and minutes in the
                // default locale.
                SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
                showConfirmDialog(this.fragment.activity.getString(R.string.confirm_main_title),
                        this.fragment.getString(R.string.confirm_conflict, this.fragment.profileManager.getProfileName(nextEvent.profile.profileId), format.format(new Date(nextEvent.profile.startTime))),
                        this.fragment.getString(R.string.widget_start_profile),
                        this.fragment.getString(R.string.general_cancel), ConfirmType.AskConflict);

            }
            else if (pendingDialogs.contains(ConfirmType.AskPersistence)) {
                showConfirmDialog(this.fragment.getString(R.string.confirm_main_title),
                        this.fragment.getString(R.string.confirm_main_message),
                        this.fragment.getString(R.string.confirm_checkbox_ok),
                        this.fragment.getString(R.string.confirm_checkbox_cancel), ConfirmType.AskPersistence);
            }
            else {
                Profile profile = ProfileProvider.getInstance().getSelectedProfile();
                ProfileManager manager =  ProfileManager.getInstance();
                // The Uri records the range in epoch milliseconds, for example knob:1000/2000.
                manager.startProfile(profile, startTime, endTime, Uri.parse("knob:"+startTime+"/"+endTime));
            }
        }
    }

    @Override
    public final void onUpdate() {
        // This assumes the scheduled profile is still the selected one. It cancels that profile's
        // manual schedule and unlocks the spinner, undoing onRangeScheduled.
        Profile manuallyScheduled = ProfileProvider.getInstance().getSelectedProfile();
        ProfileScheduler.getInstance(this.fragment.activity).cancelManual(manuallyScheduled.getId());
        this.fragment.setSpinnerEnabled(true);
    }

    @Override
    public final void onRangeScheduled(long _startTime, long _endTime) {
        // Both ends go through truncateToMinute before the event is built, and the truncated start
        // is also what the toast shows.
        long startTime = CommonUtils.truncateToMinute(_startTime);
        long endTime = CommonUtils.truncateToMinute(_endTime);

        Profile selectedProfile = ProfileProvider.getInstance().getSelectedProfile();
        ScheduledEvent event = ScheduledEvent.fromStoredProfile(selectedProfile, startTime, endTime);
        ProfileScheduler.getInstance(this.fragment.activity).scheduleEvent(event);
        AppLog.verbose("MAIN", "Schedule Profile @ " + startTime + " -> " + endTime);
        AppLog.verbose("MAIN", "Schedule Profile @ " + new Date(startTime).toString() + " -> " + new Date(endTime).toString());

        GlobalContext.goHome();

        Toast.makeText(this.fragment.activity, this.fragment.activity.getString(R.string.knob_schedule_toast, selectedProfile.getName(), DateFormat.getTimeFormat(this.fragment.activity).format(startTime)), Toast.LENGTH_SHORT).show();

        // The spinner stays locked while this schedule is pending, which matches the check in
        // onCreateView.
        this.fragment.setSpinnerEnabled(false);
    }

    /**
     * The positive button removes confirmType and moves the chain on; the negative button adds
     * Cancel and ends it.
     */
    private void showConfirmDialog(String confirmTitle, String confirmMessage, String okText, String cancelText, ConfirmType confirmType) {
        new AlertDialog.Builder(this.fragment.activity)
                .setTitle(confirmTitle)
                .setMessage(confirmMessage)
                .setPositiveButton(okText, new ConfirmClickListener(this, confirmType))
                .setNegativeButton(cancelText, new CancelClickListener(this))
                .show();
    }
}
