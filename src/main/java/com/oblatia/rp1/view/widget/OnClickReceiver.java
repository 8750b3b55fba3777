/*
 * Broadcast receiver behind each configured widget; createPendingIntent builds the intent that
 * ConfigActivity attaches to the widget. On a click, if a profile is already active, it shows a
 * toast and the block screen. Otherwise it loads the widget's saved profile id and duration key
 * and computes an end time from the matching duration option. It then broadcasts a widget start
 * intent from ScheduledProfileReceiver for a ScheduledEvent that runs from now until that end
 * time.
 */
package com.oblatia.rp1.view.widget;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.schedule.ScheduledEvent;
import com.oblatia.rp1.core.schedule.ScheduledProfileReceiver;
import com.oblatia.rp1.core.util.AppLog;

/**
 * Handle clicks on the widgets.
 */
public class OnClickReceiver extends BroadcastReceiver {

	private static String tag = "OnClickReceiver";

	public static PendingIntent createPendingIntent(final Context context, final int widgetId) {
		final Intent intent = new Intent(context, OnClickReceiver.class).setAction("com.oblatia.widget.profile")
				.setData(Uri.parse("widget://" + widgetId)).putExtra("widgetId", widgetId);

		// Every widget uses request code 0; the data URI for each widget keeps their pending
		// intents apart.
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		AppLog.debug(tag, "onReceive");

		if (ProfileProvider.hasActiveProfile()) {
			Toast.makeText(context, context.getString(R.string.widget_running_profile), Toast.LENGTH_SHORT)
					.show();
			GlobalContext.getInstance().showBlockScreen();
		} else {

			AppLog.debug(tag, "uri:" + intent.getData().toString());

			// The default of -1 applies when the extra is missing, and loadWidget returns null for
			// any id with no stored entry.
			final int widgetId = intent.getIntExtra("widgetId", -1);
			final WidgetSchedule instance = WidgetViewProvider.loadWidget(context, widgetId);

			if (instance == null) {
				AppLog.debug(tag, "Invalid widget id: " + widgetId);
			} else {
				AppLog.debug(tag, "clicked widget " + instance.toString());
				final long profileId = instance.profileId;
				final String pdkey = instance.duration;

				final long now = System.currentTimeMillis();
				// now we calculate necessary absolute end-time for
				// profile, can be:

				// append-mode --> simply absolute duration from now
				// until-hour-mode --> based on hour calculate duration
				final WidgetDuration pd = WidgetDuration.findByKey(pdkey);
				// For a 15 minute FixedDuration clicked at time t, profileEnd is about t plus
				// 900000 ms, because getEndTime reads the clock again.
				final long profileEnd = pd.getEndTime();

				final ScheduledEvent event = ScheduledEvent.fromWidget(instance,
						ProfileProvider.getInstance().getProfileName(profileId), now, profileEnd);
				final Intent startIntent = ScheduledProfileReceiver.createWidgetIntent(context, event);
				context.sendBroadcast(startIntent);

			}
		}
	}
}
