/*
 * Arranges and handles the broadcast that shows a notification for an upcoming scheduled event.
 * createNotificationChangeIntent packs the event as JSON into an intent aimed at this receiver and
 * wraps it in a one-shot pending broadcast; onReceive rebuilds the event from that JSON and shows
 * the notification only while its profile still exists.
 */
package com.oblatia.rp1.core.calendar;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblatia.rp1.core.notification.AppNotifier;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.schedule.ScheduledEvent;
import com.oblatia.rp1.core.util.AppLog;

import java.util.Date;

/**
 * Shows the notification for a scheduled event when its broadcast arrives.
 */
public class ScheduledNotificationReceiver extends BroadcastReceiver {

	public static PendingIntent createNotificationChangeIntent(Context context, ScheduledEvent evt) {
		AppLog.info("ScheduledNotificationReceiver", "createNotificationChangeIntent for event starting at " + (new Date(evt.profile.startTime).toString()));
		Intent pending = new Intent(context, ScheduledNotificationReceiver.class);
		pending.putExtra("event", evt.toJsonString()).setData(evt.uri).setAction("scheduled.notification");
		// The request code is the profile id plus 30000, such as 30005 for profile 5; with
		// FLAG_UPDATE_CURRENT a later call for the same profile, action and event uri replaces the
		// stored extras instead of creating a second pending intent.
		return PendingIntent.getBroadcast(context, (int) evt.profile.profileId + 30000, 
					pending, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ScheduledEvent evt = ScheduledEvent.fromJsonString(intent.getStringExtra("event"));

		AppLog.info("ScheduledNotificationReceiver", "onReceive creating notification for event starting at " + (new Date(evt.profile.startTime).toString()));
		String profileName = ProfileProvider.getInstance().getProfileName(evt.profile.profileId);
		if (profileName == null) {
			// the profile no longer exists
			AppLog.warn("ScheduledNotificationReceiver", "Received a notification request for a non-existing profile: " + evt.profile.profileId);
		} else {
			AppLog.debug("ScheduledNotificationReceiver", "scheduled notification: " + evt.profile.profileId + " @ " + evt.profile.startTime + " -> " + evt.profile.endTime);
			AppNotifier.getInstance(context).showScheduledEventNotification(evt);
		}

	}

}
