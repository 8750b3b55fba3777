/*
 * Builds, posts and cancels the app's status-bar notifications, each kind under its own fixed id:
 * 0 for an SMS, 10 while apps are blocked, 20 for a scheduled event, 40 for yesterday's insights
 * score, 50 for an invalid date, 70 for a goal and 80 for the usage-access request. One instance
 * is shared through getInstance, and its constructor registers it with Goal, so goal status
 * changes arrive in onGoalStatusChanged. Notification actions and swipe-aways are sent as intents
 * to NotificationProcessingService, which calls back into this instance to cancel a notification
 * or record a dismissal. The times the insights notification was last shown and dismissed live in
 * fields and are mirrored in the private "notifications" preferences.
 */
package com.oblatia.rp1.core.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.access.AccessFeature;
import com.oblatia.rp1.core.access.AccessStore;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.facts2.FactManager;
import com.oblatia.rp1.core.goals.Goal;
import com.oblatia.rp1.core.goals.GoalListener;
import com.oblatia.rp1.core.goals.GoalStatus;
import com.oblatia.rp1.core.goals.GoalType;
import com.oblatia.rp1.core.ringer.RingerPrefs;
import com.oblatia.rp1.core.schedule.ScheduledEvent;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.CommonUtils;
import com.oblatia.rp1.core.util.GlobalSettings;
import com.oblatia.rp1.view.globalsettings.GlobalSettingsActivity;
import com.oblatia.rp1.view.main.TopScreen;

import java.text.DateFormat;
import java.util.Calendar;

public final class AppNotifier implements GoalListener {

    private static AppNotifier instance;

    private Context context;
    /**
     * Decoded once from the active status drawable and reused as the large icon of most
     * notifications.
     */
    private Bitmap icon;
    private NotificationManager notificationManager;

    /**
     * Persists the two insights timestamps across process restarts.
     */
    private SharedPreferences prefs;

    /**
     * Wall-clock millis of the last time forceInsightsNotification posted id 40; 0 if it was never
     * shown.
     */
    private long lastYesterdayShown;
    /**
     * Set to lastYesterdayShown when id 40 is swiped away, so equal values mean the latest
     * insights notification was dismissed; it starts at -1, so it never equals the initial 0.
     */
    private long lastYesterdayDismissed;

    private AppNotifier(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_status_active);
        CommonUtils.getScheduledExecutor();
        this.prefs = this.context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
        lastYesterdayShown = this.prefs.getLong("lastYesterdayShown", 0);
        lastYesterdayDismissed = this.prefs.getLong("lastYesterdayDismissed", -1);
        // From here on, goal updates are delivered to this object, as soon as the first
        // getInstance call has run.
        Goal.setListener(this);
    }

    /**
     * Only the context of the first call is kept, in a static field for the life of the process;
     * later calls ignore their argument.
     */
    public static AppNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new AppNotifier(context);
        }
        return instance;
    }

    public static void onAppStart() {
    }

    /**
     * Posts the ongoing block notification (id 10), which stays until cancelBlockedNotification;
     * tapping it brings the Offtime screen to the front instead of stacking a new copy. The info
     * text ends with blockedUntil formatted in the locale's short time style.
     */
    public final void showBlockedNotification(String message, long blockedUntil) {
        Intent intent = GlobalContext.getInstance().router.getScreenIntent(context, TopScreen.Offtime);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Calendar blockedUntilCal = Calendar.getInstance();
        blockedUntilCal.setTimeInMillis(blockedUntil);
        // A random request code keeps this PendingIntent, created with flags 0, from matching and
        // reusing one made earlier for the same intent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setAutoCancel(false)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_status_active)
                .setLargeIcon(icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(PendingIntent.getActivity(context, CommonUtils.randomInt(1, Integer.MAX_VALUE), intent, 0))
                .setContentInfo(context.getString(R.string.block_notif_info) + " " + DateFormat.getTimeInstance(DateFormat.SHORT).format(blockedUntilCal.getTime()));
        this.notificationManager.notify(10, builder.build());
    }

    /**
     * Posts an ongoing notification (id 80) that opens the system usage-access settings screen.
     * Any exception while building or posting it falls back to a toast, an error log and an
     * analytics event, so the caller sees no failure.
     */
    public final void showUsageAccessRequest() {
        try {
            Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_status_active)
                    .setLargeIcon(icon)
                    .setContentTitle(context.getString(R.string.request_usage_stats_permission_title))
                    .setContentText(context.getString(R.string.request_usage_stats_permission))
                    .setContentIntent(PendingIntent.getActivity(context, CommonUtils.randomInt(1, Integer.MAX_VALUE), intent, 0));
            this.notificationManager.notify(80, builder.build());
        } catch (Exception e) {
            AppPreferences.showToast(context, "Looks like your phone does not allow Stillhour to get information on running apps");
            AppLog.errorWithError("TopNotificationController", "requestUsageAccessPermission", e);
            Analytics.getInstance().trackEvent("usage-stats", "setting-not-available", "");
        }
    }

    /**
     * Posts an SMS notification titled with the sender name; tapping it opens a compose screen
     * addressed to phoneNo and removes it. It always uses id 0, so a newer SMS replaces the
     * previous one.
     */
    public final void showSmsNotification(String phoneNo, String name, String sms) {
        Intent intent = new Intent("android.intent.action.SENDTO")
                .addCategory("android.intent.category.DEFAULT")
                .setType("vnd.android-dir/mms-sms")
                .setData(Uri.parse("sms:" + phoneNo))
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // An empty pattern gives no vibration. When isSavedSilent is true, the pattern starts at
        // once, vibrates 500 ms, pauses 250 ms and vibrates another 500 ms.
        long[] vibrate = {};
        if (RingerPrefs.getInstance(context).isSavedSilent()) {
            vibrate = new long[]{0, 500, 250, 500};
        }

        Notification notification = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setVibrate(vibrate)
                .setOngoing(false)
                .setLargeIcon(icon)
                .setSmallIcon(android.R.drawable.sym_action_email)
                .setTicker(sms)
                .setContentText(sms)
                .setContentTitle(name)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();

        notificationManager.notify(0, notification);
    }

    /**
     * Shows notification id 50, which opens global settings, along with a long toast; tapping it
     * does not remove it, so it stays until cancelInvalidDateNotification or a swipe.
     */
    public final void showInvalidDateNotification() {
        Intent intent = new Intent(context, GlobalSettingsActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Notification notification = new NotificationCompat.Builder(context)
                .setAutoCancel(false)
                .setOngoing(false)
                .setLargeIcon(icon)
                .setSmallIcon(R.drawable.ic_status_inactive)
                .setContentTitle(context.getString(R.string.invalid_date_notif_title))
                .setContentText(context.getString(R.string.invalid_date_notif))
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();

        notificationManager.notify(50, notification);
        Toast.makeText(context, R.string.invalid_date_toast, Toast.LENGTH_LONG).show();
    }

    public final void onUpdate() {
    }

    /**
     * Shows yesterday's score (id 40) while insights are accessed and their notification is on.
     * Swiping it away is recorded through dismissNotification.
     */
    public final void forceInsightsNotification() {
        AppLog.debug("TopNotificationController", "forceInsightsNotification");
        // Returns without posting unless the insights notification setting is on and the Insights
        // feature has been accessed.
        if (!GlobalSettings.getInstance().isShowInsightsNotif() || !new AccessStore(context).isFeatureAccessed(AccessFeature.Insights)) {
            return;
        }
        // This is now minus one calendar day, so a call at 00:05 scores the day that has just
        // ended.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        int score = FactManager.getInstance(context).scoreForDate(yesterday.getTime());
        Intent intent = GlobalContext.getInstance().router.getScreenIntent(context, TopScreen.Habitlab);
        // Swiping the notification away starts NotificationProcessingService with data notif:40;
        // the service parses 40 from the scheme-specific part and calls dismissNotification(40).
        Intent dismiss = new Intent(context, NotificationProcessingService.class)
                .setAction("notif.dismiss")
                .setData(Uri.fromParts("notif", "40", null));
        Notification notification = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setLargeIcon(icon)
                .setSmallIcon(R.drawable.ic_insights_running)
                .setContentTitle(context.getString(R.string.insights_notif_title))
                .setContentText(context.getString(R.string.insights_notif_text, score))
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setDeleteIntent(PendingIntent.getService(context, 0, dismiss, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        notificationManager.notify(40, notification);
        // The show time is stored after posting so that a later dismissal can copy it into
        // lastYesterdayDismissed; apply writes the preference asynchronously.
        lastYesterdayShown = System.currentTimeMillis();
        prefs.edit().putLong("lastYesterdayShown", lastYesterdayShown).apply();
    }

    public static void onAppStop() {
    }

    /**
     * Posts the scheduled-event notification (id 20); its action hands the event to
     * ScheduledProfileReceiver through createScheduledEventIntent, and tapping it opens Offtime.
     */
    public final void showScheduledEventNotification(ScheduledEvent scheduledEvent) {
        String titlePrefix = context.getString(R.string.app_name) + " " + context.getString(R.string.cal_notif_scheduled);
        Intent intent = GlobalContext.getInstance().router.getScreenIntent(context, TopScreen.Offtime);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(titlePrefix)
                .setWhen(0L);
        String name = scheduledEvent.title;
        long from = scheduledEvent.profile.startTime;
        long to = scheduledEvent.profile.endTime;

        // The day label is the today or tomorrow string when the start falls on that day;
        // otherwise it is the start formatted as day and month.
        String day = "";
        if (CommonUtils.isToday(from)) {
            day = context.getString(R.string.general_today);
        } else if (CommonUtils.isTomorrow(from)) {
            day = context.getString(R.string.general_tomorrow);
        } else {
            day = CommonUtils.formatDayMonth(from);
        }

        if (TextUtils.isEmpty(name)) {
            name = context.getString(R.string.event_no_name);
        }
        // The text is the quoted name, the day label, then the start and end times joined by a
        // dash. A nameless event tomorrow therefore shows the event_no_name string in quotes, the
        // tomorrow string and both times.
        builder.setContentText(String.format("'%s', %s %s - %s", name, day, CommonUtils.formatTimeOfDay(from), CommonUtils.formatTimeOfDay(to)))
                .addAction(new android.support.v4.app.NotificationCompat.Action(R.drawable.ic_action_offtime, context.getString(R.string.goal_notif_offtime), NotificationProcessingService.createScheduledEventIntent(context, scheduledEvent)))
                .setAutoCancel(false)
                .setOngoing(false)
                .setSmallIcon(R.drawable.ic_status_inactive)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        // Notification priority exists only from Jelly Bean on; MAX ranks this notification above
        // normal ones on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MAX);
        }

        this.notificationManager.notify(20, builder.build());
    }

    /**
     * Remembers when the yesterday notification (id 40) was dismissed.
     */
    public final void dismissNotification(int notificationId) {
        // Only id 40 is handled, and any other id has no effect. Copying lastYesterdayShown marks
        // the most recently posted insights notification as dismissed and persists that mark.
        switch (notificationId) {
            case 40:
                lastYesterdayDismissed = lastYesterdayShown;
                prefs.edit().putLong("lastYesterdayDismissed", lastYesterdayDismissed).apply();
                break;
        }
    }

    /**
     * Each cancel method removes the notification posted under the matching id; cancelling an id
     * that is not showing does nothing.
     */
    public final void cancelScheduledEventNotification() {
        notificationManager.cancel(20);
    }

    public final void cancelInvalidDateNotification() {
        notificationManager.cancel(50);
    }

    public final void cancelYesterdayNotification() {
        notificationManager.cancel(40);
    }

    public final void cancelBlockedNotification() {
        notificationManager.cancel(10);
    }

    public final void cancelUsageAccessNotification() {
        notificationManager.cancel(80);
    }

    /**
     * Posts the goal notification (id 70) with its ignore and remind-later actions.
     */
    @Override
    public final void onGoalStatusChanged(GoalType type, GoalStatus status, int minutes) {
        Intent intent = GlobalContext.getInstance().router.getScreenIntent(context, TopScreen.Habitlab);
        // Both action intents carry the goal as goal:<type key>; NotificationProcessingService
        // reads the key back from the scheme-specific part.
        Uri goal = Uri.fromParts("goal", type.key, null);
        Intent ignore = new Intent(context, NotificationProcessingService.class).setAction("goal.ignore").setData(goal);
        Intent later = new Intent(context, NotificationProcessingService.class).setAction("goal.remind_later").setData(goal);
        // The daily title is used only for GoalType.Daily and the session title for every other
        // type; minutes fills the text's format argument, and tapping opens Habitlab and removes
        // the notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSmallIcon(R.drawable.ic_status_active)
                .setLargeIcon(icon)
                .setContentTitle(context.getString(type == GoalType.Daily ? R.string.goal_notif_daily_title : R.string.goal_notif_session_title))
                .setContentText(context.getString(R.string.goal_notif_text, minutes))
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(new NotificationCompat.Action(R.drawable.ic_action_time, context.getString(R.string.goal_notif_remind_later), PendingIntent.getService(context, 1, later, PendingIntent.FLAG_UPDATE_CURRENT)))
                .addAction(new NotificationCompat.Action(R.drawable.ic_action_search_cancel, context.getString(R.string.goal_notif_ignore), PendingIntent.getService(context, 2, ignore, PendingIntent.FLAG_UPDATE_CURRENT)));
        this.notificationManager.notify(70, builder.build());
    }

    /**
     * Cancels the goal notification.
     */
    public final void cancelGoalNotification() {
        notificationManager.cancel(70);
    }
}
