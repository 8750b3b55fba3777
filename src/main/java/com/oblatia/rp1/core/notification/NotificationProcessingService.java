/*
 * Handles the intents fired by notification actions, one at a time on the IntentService worker
 * thread. notif.dismiss records a swipe-away through AppNotifier. goal.ignore cancels the goal
 * notification and marks the goal ignored. goal.remind_later cancels it and sets an alarm that
 * delivers goal.reminder ten minutes later. goal.reminder recomputes the goal's minutes and
 * reposts the goal notification as failed through onGoalStatusChanged. clearGoalNotification and
 * cancelGoalReminder let other code remove both the notification and a pending reminder.
 */
package com.oblatia.rp1.core.notification;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.oblatia.rp1.core.goals.Goal;
import com.oblatia.rp1.core.goals.GoalStatus;
import com.oblatia.rp1.core.goals.GoalType;
import com.oblatia.rp1.core.schedule.ScheduledEvent;
import com.oblatia.rp1.core.schedule.ScheduledProfileReceiver;
import com.oblatia.rp1.core.util.AppLog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The callbacks for notifications are implemented in this IntentService
 */
public class NotificationProcessingService extends IntentService {
    static {
        new AtomicInteger();
    }

    public NotificationProcessingService() {
        super("Notification Processing");
    }

    /**
     * Delegates to ScheduledProfileReceiver, so AppNotifier can attach the scheduled-event action
     * without referring to the receiver.
     */
    public static PendingIntent createScheduledEventIntent(Context context, ScheduledEvent scheduledEvent) {
        return ScheduledProfileReceiver.createIntent(context, scheduledEvent);
    }

    /**
     * Run with {@link android.content.Context#startService(android.content.Intent)}
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        AppLog.debug("NotificationProcessingService", "onHandleIntent");
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equals("notif.dismiss")) {
            try {
                // Data looks like notif:40, and the scheme-specific part is parsed as the id.
                // Missing data, a non-numeric part or an overflowing number all throw and end in
                // the warning below instead of stopping the service.
                int notificationId = Integer.parseInt(intent.getData().getSchemeSpecificPart());
                AppNotifier.getInstance(this).dismissNotification(notificationId);
            } catch (Exception e) {
                AppLog.warn("NotificationProcessingService", "Malformed intent data with action 'notif.dismiss': " + intent.getData());
            }
        } else if (action.equals("goal.ignore")) {
            AppLog.debug("NotificationProcessingService", "Ignore goal");
            AppNotifier.getInstance(this).cancelGoalNotification();

            // The data is goal:<key> as AppNotifier built it; fromKey turns the key back into the
            // type that is marked ignored.
            String goalCode = intent.getData().getSchemeSpecificPart();
            GoalType goalType = GoalType.fromKey(goalCode);

            AppLog.debug("NotificationProcessingService", "goal type: " + goalCode);

            Goal.setIgnored(goalType, true);
            AppNotifier.getInstance(this).dismissNotification(70);
        } else if (action.equals("goal.remind_later")) {
            AppLog.debug("NotificationProcessingService", "Remind later of goal");
            AppNotifier.getInstance(this).cancelGoalNotification();

            String goalCode = intent.getData().getSchemeSpecificPart();

            AppLog.debug("NotificationProcessingService", "goal type: " + goalCode);

            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            // RTC fires at wall-clock now plus 600000 ms (10 minutes) and does not wake a sleeping
            // device. Request code 1111, the goal.reminder action and the goal data must match
            // cancelGoalReminder exactly, or that method cannot cancel this alarm; an equal
            // PendingIntent replaces the pending alarm rather than adding a second one.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + (1000 * 60 * 10),
                    PendingIntent.getService(this, 1111,
                            new Intent(this,
                                    NotificationProcessingService.class)
                                    .setAction("goal.reminder")
                                    .setData(Uri.fromParts("goal", goalCode, null)),
                            PendingIntent.FLAG_UPDATE_CURRENT));
        } else if (action.equals("goal.reminder")) {
            AppLog.debug("NotificationProcessingService", "Remind of goal NOW");

            String goalStr = intent.getData().getSchemeSpecificPart();
            GoalType goalType = GoalType.fromKey(goalStr);

            AppLog.debug("NotificationProcessingService", "goal type: " + goalStr);

            // Minutes are computed when the reminder fires, so the reposted text reflects usage up
            // to that moment; the long is narrowed to int for the text.
            long minutes = Goal.computeValue(goalType, TimeUnit.MINUTES);

            AppNotifier appNotifier = AppNotifier.getInstance(this);

            switch (GoalStatus.Failed)
            {
                case Failed:
                    appNotifier.onGoalStatusChanged(goalType, GoalStatus.Failed, (int) minutes);
                    break;
            }
        }
    }

    /**
     * Removes the goal notification and a pending reminder of the given goal.
     */
    public static void clearGoalNotification(Context context, GoalType goalType) {
        AppNotifier.getInstance(context).cancelGoalNotification();
        cancelGoalReminder(context, goalType);
    }

    /**
     * Rebuilds the same component, action, goal data and request code 1111 that the remind-later
     * branch registered, so AlarmManager.cancel matches that alarm; if no alarm is pending, cancel
     * has no effect.
     */
    public static void cancelGoalReminder(Context context, GoalType goalType) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, NotificationProcessingService.class)
                .setAction("goal.reminder")
                .setData(Uri.fromParts("goal", goalType.key, null));
        PendingIntent notifyIntent = PendingIntent.getService(
                context,
                1111,
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(notifyIntent);
    }
}
