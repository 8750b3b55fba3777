/*
 * A broadcast receiver that starts or stops profiles when the PendingIntents built by its static
 * factories fire. Each factory puts an action, a data Uri, a "type" extra, the event as JSON and
 * an optional force flag into the intent. onReceive parses that event back and refuses any
 * non-widget start while a profile is active. It then runs the check for that type and hands the
 * start to startProfile, which looks up the Profile and passes it to ProfileManager. A stop acts
 * only when the active profile equals the event's profile, and afterwards asks ProfileScheduler to
 * schedule the next event.
 */
package com.oblatia.rp1.core.schedule;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.notification.AppNotifier;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileManager;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.view.event.EventListActivity;
import com.oblatia.rp1.view.widget.WidgetDuration;

import java.util.HashMap;

/**
 * Do the actual profile starting/stopping.
 * 
 */
public class ScheduledProfileReceiver extends BroadcastReceiver {


	private static final String ACTION_START = "offtime.profile.start";
	private static final String ACTION_STOP = "offtime.profile.stop";
	
	private static final String LOG_TAG = "ProfileReceiver";
	
	/**
	 * These extra values differ from the Uri schemes: "type.calendar" here versus "calendar" in
	 * the event Uri.
	 */
	private final static String TYPE_MANUAL = "type.manual";
	private final static String TYPE_RECURRING = "type.recurring";
	private final static String TYPE_CALENDAR = "type.calendar";
	private final static String TYPE_WIDGET = "type.widget";
	
	private final static String FORCE = "force";
	private final static String EVENT_STRING = "data";

	private static PendingIntent buildIntent(Context c, ScheduledEvent event, String intentAction, String type, int reqCode, boolean forceStart) {
		AppLog.debug(LOG_TAG, "buildIntent " + event);
		// Android matches PendingIntents by action, data and component, not by extras. Putting the
		// event Uri and the forced flag into the data keeps forced and unforced intents for one
		// event apart. A cancel must therefore rebuild the same Uri, flag and request code.
		Uri specificUri = event.uri.buildUpon()
			.appendQueryParameter("forced", Boolean.toString(forceStart))
			.build();
		Intent intent = new Intent(c, ScheduledProfileReceiver.class)
			.setAction(intentAction)
			.setData(specificUri)
			.putExtra("type", type)
			.putExtra(EVENT_STRING, event.toJsonString())
			;
		if (forceStart) {
			intent.putExtra(FORCE, true);
		}
		// With FLAG_UPDATE_CURRENT, an existing matching PendingIntent has its extras replaced, so
		// the JSON always holds the latest event.
		PendingIntent scheduledIntent = PendingIntent.getBroadcast(c, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AppLog.debug(LOG_TAG, "buildIntent - scheduledIntent: " + scheduledIntent);
		return scheduledIntent;
	}
	
	private static PendingIntent buildBroadcast(Context c, String intentAction, int reqCode) {
		Intent intent = new Intent(c, ScheduledProfileReceiver.class)
			.setAction(intentAction);
		// These broadcasts have no type extra or event, so onReceive returns at its type check.
		return PendingIntent.getBroadcast(c, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * Create a PendingIntent to start a manual schedule from the alarm manager 
	 */
	public static PendingIntent getStartIntent(Context c, long profileId) {
		// For profile 5 the request code is 1000005.
		return buildBroadcast(c, ACTION_START, (int) (1000000 + profileId));
	}
	
	/**
	 * Create a PendingIntent to start a calendar event from the alarm manager 
	 */
	public static PendingIntent getCalendarStartIntent(Context c, long eventId) {
		return buildBroadcast(c, ACTION_START, (int) (2000000 + eventId));
	}
	
	public static Intent createWidgetIntent(Context c, ScheduledEvent event) {
		// A plain Intent with no data Uri or force flag, so it reaches the widget branch unforced.
		return new Intent(c, ScheduledProfileReceiver.class)
			.setAction(ACTION_START)
			.putExtra("type", TYPE_WIDGET)
			.putExtra(EVENT_STRING, event.toJsonString())
		;

	}
	
	/**
	 * Create a PendingIntent to immediately start the event defined in ScheduledProfile.
	 * 
	 * @param c
	 * @param event
	 * @return a PendingIntent which directly starts the ScheduledProfile
	 */
	public static PendingIntent createIntent(Context c, ScheduledEvent event) {
		// The event is moved to start now and always forced. Any scheme other than calendar or
		// recurring, such as manual or widget, goes through the manual factory.
		ScheduledEvent startNow = event.restartFromNow();
		final String scheme = startNow.getType();
		boolean forceStart = true;
		if (scheme.equals("calendar")) {
			return createCalendarStartIntent(c, startNow, forceStart);
		} else if (scheme.equals("recurring")) {
			return createRecurringStartIntent(c, startNow, forceStart);
		} else {
			return createManualStartIntent(c, startNow, forceStart);
		}
}
	
	/**
	 * Create a PendingIntent to start a manual profile schedule
	 * 
	 * @param c a context
	 * @param event the event to start
	 */
	public static PendingIntent createManualStartIntent(Context c, ScheduledEvent event, boolean forceStart) {
		AppLog.debug(LOG_TAG, "createManualStartIntent " + event);
		// Manual and recurring starts share the 1000000 + profileId code. They stay separate
		// PendingIntents only because their data Uris differ.
		return buildIntent(c, event, ACTION_START, TYPE_MANUAL, (int) (1000000 + event.profile.profileId), forceStart);
	}
	
	public static PendingIntent createCalendarStartIntent(Context c, ScheduledEvent event, boolean forceStart) {
		// The offset is added to the profile id, not the event id; profile 3 gives 2000003.
		return buildIntent(c, event, ACTION_START, TYPE_CALENDAR, (int) (2000000 + event.profile.profileId), forceStart);
	}
	
	public static PendingIntent createRecurringStartIntent(Context c, ScheduledEvent event, boolean forceStart) {
		return buildIntent(c, event, ACTION_START, TYPE_RECURRING, (int) (1000000 + event.profile.profileId), forceStart);
	}
	
	/**
	 * Create a PendingIntent to stop/terminate a running profile.
	 * 
	 * @param c a context
	 * @return the PendingIntent
	 */
	public static PendingIntent createStopIntent(Context c, ScheduledProfile profile) {
		ScheduledEvent event = new ScheduledEvent("", profile, 
				Uri.fromParts("stop", Long.toString(profile.profileId), null));
		AppLog.debug(LOG_TAG, "buildIntent " + event);
		return buildIntent(c, event, ACTION_STOP, "", 0, false);
	}
	

	
	// ------------------------------------------------------------------------------------------------
	// processing of Intents
	// ------------------------------------------------------------------------------------------------

	@Override
	public void onReceive(final Context c, final Intent i) {
		AppLog.debug(LOG_TAG, "onReceive");
		// obligatory entries
		final String action = i.getAction();
		if (action == null) {
			AppLog.warn(LOG_TAG, "no action, aborting");
			return;
		}
		// If the extra is absent, the flag defaults to false, so scheduled alarms run every check.
		boolean forceStart = i.getBooleanExtra(FORCE, false);

		final String type = i.getStringExtra("type");
		if (type == null) {
			AppLog.warn(LOG_TAG, "no type, aborting");
			return;
		}
		final String eventJSON = i.getStringExtra(EVENT_STRING);
		AppLog.debug(LOG_TAG, "onReceive event string: " + eventJSON);
		// This is null when the extra is missing or any JSON field fails to parse.
		ScheduledEvent event = ScheduledEvent.fromJsonString(eventJSON);
		if (event == null) {
			// no information at all - cannot do anything, except return
			AppLog.warn(LOG_TAG, "No event information in intent or wrong type");
			return;
		}
		
		// what are we supposed to do?
		
		if (action.equals(ACTION_START)) {
			// No start proceeds while a profile is already active; a widget start shows the running one.
			if (ProfileProvider.hasActiveProfile() && !type.equals(TYPE_WIDGET)) {
				AppLog.info(LOG_TAG, "profile already active, aborting");
				return;
			}
			if (type.equals(TYPE_CALENDAR)) {
				AppLog.debug(LOG_TAG, "startCalendarSchedule");
				// An unforced calendar start first confirms that the calendar still has this event
				// id with the same start and end.
				if (!forceStart && !ProfileScheduler.getInstance(c).isCalendarEventValid(event)) {
					AppLog.info(LOG_TAG, "Calendar event not valid anymore");
					return;
				}
				AppLog.debug(LOG_TAG, "checking previous events for " + event.toString());
				// The run-today check is keyed by the event Uri. A forced start skips it.
				if (forceStart || !ProfileProvider.wasProfileRunToday(event.uri)) {
					if (startProfile(event.profile, event.uri)) {
						HashMap<String, Object> attrs = new HashMap<String, Object>();
						attrs.put("forced", forceStart);
						Analytics.getInstance().subscribe("calendar", attrs);
						// The pending notification is cleared only after the profile has actually
						// started.
						AppNotifier.getInstance(c).cancelScheduledEventNotification();
					}
				} else {
					AppLog.info(LOG_TAG, "Calendar event has already run today: " + event.uri.toString());
				}
			} else if (type.equals(TYPE_MANUAL)) {
				AppLog.verbose(LOG_TAG, "startManualSchedule " + event.toString());
				// check that this session still exists
				if (!forceStart) {
					ProfileScheduler.getInstance(c);
					ScheduledProfile sp = event.profile;
					ScheduledProfile stored = ProfileProvider.getScheduledProfile();
					AppLog.debug("ProfileScheduler", "isManualScheduleValid, stored: " + stored);
					AppLog.debug("ProfileScheduler", "isManualScheduleValid, sp: " + sp);
					// The stored schedule must equal this one in id, start and end. After
					// cancelManual clears it, or after a change, the stale alarm does nothing.
					if (!(stored != null && stored.equals(sp))) {
						AppLog.info(LOG_TAG, "Manual event not valid anymore");
						return;
					}
				}
				// start
				if (startProfile(event.profile, event.uri)) {
					HashMap<String, Object> attrs = new HashMap<String, Object>();
					Analytics.getInstance().subscribe("manual-schedule", attrs);
					AppNotifier.getInstance(c).cancelScheduledEventNotification();
				}
			} else if (type.equals(TYPE_RECURRING)) {
				AppLog.verbose(LOG_TAG, "startRecurringSchedule");
				if (forceStart || !ProfileProvider.wasProfileRunToday(event.uri)) {
					// start
					if (startProfile(event.profile, event.uri)) {
						HashMap<String, Object> attrs = new HashMap<String, Object>();
						attrs.put("forced", forceStart);
						Analytics.getInstance().subscribe("recurring", attrs);
						AppNotifier.getInstance(c).cancelScheduledEventNotification();
					}
				} else {
					AppLog.info(LOG_TAG, "Event was already run today: " + event.uri.toString());
				}
			} else if (type.equals(TYPE_WIDGET)) {
				AppLog.verbose(LOG_TAG, "startWidgetSchedule");
				// The earlier active-profile check let widget starts through, so here the running
				// profile is shown instead.
				if (ProfileProvider.hasActiveProfile()) {
					Toast.makeText(c, c.getString(R.string.widget_running_profile), Toast.LENGTH_SHORT).show();
					GlobalContext.getInstance().showBlockScreen();
				} else {
					String duration = ScheduledEvent.getDurationId(event);

					// A widget start begins now and ends at the time the duration key yields,
					// ignoring the event's own times.
					final ScheduledProfile sp = new ScheduledProfile(event.profile.profileId, 
							System.currentTimeMillis(), 
							WidgetDuration.findByKey(duration).getEndTime());
					
					if (startProfile(sp, event.uri)) {
						HashMap<String, Object> attrs = new HashMap<String, Object>();
						attrs.put("profileID", sp.profileId);
						attrs.put("durationId", duration);
						Analytics.getInstance().subscribe("widget", attrs);
					}
				}
			} else {
				AppLog.warn(LOG_TAG, "Cannot start, unknown profile type: " + type);
			}
		} else if (action.equals(ACTION_STOP)) {
			ScheduledProfile sp = event.profile;
			AppLog.verbose(LOG_TAG, "stopProfile");
			
			// The stop only applies when the active profile equals the one this alarm was built
			// for, so an old stop alarm cannot end a later run.
			ScheduledProfile active = ProfileProvider.getActiveProfile();
			if (active == null) {
				AppLog.info(LOG_TAG, "No profile running");
			} else if (!active.equals(sp)) {
				AppLog.info(LOG_TAG, "Currently running profile is not same as stored, will not cancel");
			} else {
				AppLog.info(LOG_TAG, "Stopping profile " + sp.profileId);
				ProfileManager backend = ProfileManager.getInstance();
				EventListActivity.openEventList(backend.stopProfile(false));
				
				ProfileScheduler scheduler = ProfileScheduler.getInstance(c);
				// After stopping, the soonest future event is scheduled.
				scheduler.scheduleNextIncoming();
			}
		} else {
			AppLog.warn(LOG_TAG, "Unknown action: " + action);
		}
	}
	
	private static boolean startProfile(ScheduledProfile scheduledProfile, Uri uri) {
		AppLog.verbose(LOG_TAG, "start");
		boolean result = false;
		ProfileProvider store = ProfileProvider.getInstance();
		Profile profile = store.getProfile(scheduledProfile.profileId);
		// If the profile was deleted, this returns false, and callers skip analytics and
		// notification clearing.
		if (profile == null) {
			AppLog.info(LOG_TAG, "Profile does not exist anymore " + scheduledProfile.profileId);
		} else {
			// The profile is selected first; the result is whatever ProfileManager.startProfile
			// reports.
			store.selectProfile(profile);
			result = ProfileManager.getInstance().startProfile(profile, scheduledProfile.startTime, scheduledProfile.endTime, uri);
		}
		return result;
	}
}
