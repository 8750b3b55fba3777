package com.oblatia.rp1.core.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.oblatia.rp1.core.calendar.CalendarProvider;
import com.oblatia.rp1.core.calendar.ScheduledNotificationReceiver;
import com.oblatia.rp1.core.notification.AppNotifier;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.util.AppLog;

import java.util.Collection;
import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Scheduler for profile activations. It manages the scheduled session of the ProfileStore in
 * order to activate/deactivate profiles at given times.
 * 
 * @see ScheduledProfile
 *
 */
final public class ProfileScheduler {
		
	/**
	 * Created lazily and holds the application context, so no Activity is retained.
	 */
	private static ProfileScheduler instance;
	private Context context;
	private ProfileProvider profileStore;
	private CalendarProvider calendarScheduler;
	private AlarmManager alarmManager;
	
	public static ProfileScheduler getInstance(Context c) {
		if (instance == null) {
			instance = new ProfileScheduler(c.getApplicationContext());
		}
		return instance;
	}
	
	private ProfileScheduler(Context context) {
		this.context = context;
		this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		this.calendarScheduler = new CalendarProvider(context);
		this.profileStore = ProfileProvider.getInstance();
	}
	
	// notification alarm ten minutes before the event starts
	private void scheduleNotification(ScheduledEvent event) {
		// If the start is less than ten minutes away, this time is already past and AlarmManager
		// fires at once.
		long notificationTime = event.profile.startTime - 600000;
		PendingIntent action = ScheduledNotificationReceiver.createNotificationChangeIntent(context, event);
		alarmManager.set(AlarmManager.RTC_WAKEUP, notificationTime, action);
	}
	
	/**
	 * Cancel currently active and scheduled profile manually. This assumes that it actually exists.
	 */

	public final void cancelManual(long profileId) {
		AppLog.debug("ProfileScheduler", "cancelManual " + profileId);
		ScheduledEvent item = getManualEvent();
		if (item != null) {
			alarmManager.cancel(ScheduledProfileReceiver.createManualStartIntent(context, item, false)); //cancel from AlarmManager
		}
		// Clearing the saved session makes any start alarm that still fires fail the receiver's
		// manual check.
		ProfileProvider.clearScheduledProfile();
		AppNotifier.getInstance(context).cancelScheduledEventNotification();
	}
	
	/**
	 * Cancel the scheduled calendar event of a profile: its soonest one, as scheduleNextIncoming set it.
	 */
	public final void cancelCalendarEvent(long profileId) {
		AppLog.debug("ProfileScheduler", "cancelCalendarEvent " + profileId);
		long now = System.currentTimeMillis();
		ScheduledEvent event = calendarScheduler.getSoonestEvent(now, now + 1000 * 60 * 60 * 24 * 7, java.util.Collections.singletonList(profileId));
		if (event != null) {
			alarmManager.cancel(ScheduledProfileReceiver.createCalendarStartIntent(context, event, false));
			alarmManager.cancel(ScheduledNotificationReceiver.createNotificationChangeIntent(context, event));
		}
		AppNotifier.getInstance(context).cancelScheduledEventNotification();
	}
	
	/**
	 * Cancel the start alarm and the warning set for a recurring schedule. Alarms match on their
	 * request code and data, not on the day they were set for.
	 */
	public final void cancelRecurring(RecurringSchedule schedule) {
		ScheduledEvent event = ScheduledEvent.fromRecurring(schedule, null, 0);
		alarmManager.cancel(ScheduledProfileReceiver.createRecurringStartIntent(context, event, false));
		alarmManager.cancel(ScheduledNotificationReceiver.createNotificationChangeIntent(context, event));
	}
	
	/**
	 * Check if a calendar event is still valid
	 */
	public final boolean isCalendarEventValid(ScheduledEvent event) {
		AppLog.debug("ProfileScheduler", "isCalendarEventValid");
		long eventId = ScheduledEvent.getScheduleId(event);
		long startTime = event.profile.startTime;
		long endTime = event.profile.endTime;
		
		AppLog.debug("ProfileScheduler", 
				"with " + eventId + " @ " + new Date(startTime).toString() + " -> " + new Date(endTime).toString());
		
		return calendarScheduler.eventExists(eventId, startTime, endTime);
	}

	
	/**
	 * This method determines which profile should be active at this point of time and schedules it.  
	 *	 
	 * @return true if an event was found to schedule, false otherwise.
	 */
	public final boolean scheduleNextCurrent() {
		AppLog.debug("ProfileScheduler", "scheduleNextCurrent");
		long now = System.currentTimeMillis();
		
		Collection<Long> profileIds = ProfileProvider.getInstance().getProfileIds();

		// Sorted by start time. When start times tie, the first added wins, so recurring beats
		// calendar and calendar beats manual.
		SortedSet <ScheduledEvent> candidates = new TreeSet <ScheduledEvent>();
		ScheduledEvent recurringEvent = RecurringSchedule.firstDuring(now);
		if (recurringEvent != null) {
			candidates.add(recurringEvent);
		}
		ScheduledEvent calEvent = calendarScheduler.getSoonestEventDuring(now, profileIds);
		if (calEvent != null) {
			candidates.add(calEvent);
		}
		
		ScheduledEvent item = getManualEvent();
		if (item != null && !item.isPast(now)) {
			candidates.add(item);
		}
				
		if (!candidates.isEmpty()) {
			// take first, and schedule...
			if (scheduleEvent(candidates.first())) {
				return true;
			}
		}
		
		// nothing to schedule...
		return false;
	}

	private ScheduledEvent getManualEvent() {
		ScheduledProfile profile = ProfileProvider.getScheduledProfile();
		ScheduledEvent item = null;
		if (profile != null) {
			item = ScheduledEvent.fromManualProfile(profile, profileStore.getProfileName(profile.profileId));
		}
		return item;
	}

	
	/**
	 * Schedule a particular event. This will reschedule according to the type of event.
	 * 
	 * @param event the event to schedule for
	 * @return true if an event was scheduled, false otherwise.
	 */
	public final boolean scheduleEvent(ScheduledEvent event) {
		boolean result = false;
		AppLog.verbose("ProfileScheduler", "Schedule " + event);
		// Any shown notification is cleared first. Manual events show one right away, while
		// calendar and recurring events get an alarm ten minutes before they start.
		AppNotifier.getInstance(context).cancelScheduledEventNotification();
		final String scheme = event.getType();
		if (scheme.equals("calendar")) {
			AppLog.debug("ProfileScheduler", "scheduleCalendarEvent " + event.toString());
			PendingIntent action = ScheduledProfileReceiver.createCalendarStartIntent(context, event, false);
			// RTC_WAKEUP wakes the device. Setting an equal PendingIntent again replaces its
			// earlier alarm.
			alarmManager.set(AlarmManager.RTC_WAKEUP, event.profile.startTime, action);
			scheduleNotification(event);
			result = true;
		} else if (scheme.equals("manual")) {
			AppLog.debug("ProfileScheduler", "scheduleManually " + event);
			ScheduledProfile sp = event.profile;
			PendingIntent action = ScheduledProfileReceiver.createManualStartIntent(context, event, false);
			alarmManager.set(AlarmManager.RTC_WAKEUP, sp.startTime, action);
			AppLog.debug("ProfileScheduler", "scheduleManually -> scheduled for " + sp.startTime);
			// persist session as active session

			ProfileProvider.saveScheduledProfile(sp);
			AppNotifier.getInstance(context).showScheduledEventNotification(event);
			result = true;
		} else if (scheme.equals("recurring")) {
			AppLog.debug("ProfileScheduler", "scheduleRecurring " + event);
			ScheduledProfile sp = event.profile;
			PendingIntent action = ScheduledProfileReceiver.createRecurringStartIntent(context, event, false);
			alarmManager.set(AlarmManager.RTC_WAKEUP, sp.startTime, action);
			scheduleNotification(event);
			result = true;
		} else {
			AppLog.warn("ProfileScheduler", "Event " + event + " not scheduled: unknown type");
		}
		if (result) {
			AppLog.info("ProfileScheduler", "Event " + event + " scheduled");
		}
		return result;
	}
	
	
	/**
	 *  Get the next event that occurs in the future.
	 */
	public final ScheduledEvent getNextIncoming() {
		AppLog.debug("ProfileScheduler", "getNextIncoming");
		long now = System.currentTimeMillis();
		// look through recurring and calendars, build a tree-set of recurring and calendar events
		// and add the manually scheduled one
	
		SortedSet<ScheduledEvent> candidates = new TreeSet<ScheduledEvent>();
		
		ScheduledEvent recurPotential = RecurringSchedule.firstFrom(now);
		if (recurPotential != null) {
			candidates.add(recurPotential);
		}
		// Calendars are only queried when at least one is linked.
		if (calendarScheduler.isAnyCalendarLinked()) {
			// schedule the next event over the next 7 days...
			long inAWeek = now + 1000 * 60 * 60 * 24 * 7;
			Collection<Long> profileIds = ProfileProvider.getInstance().getProfileIds();
			ScheduledEvent calPotential = calendarScheduler.getSoonestEvent(now, inAWeek, profileIds);
			if (calPotential != null) {
				candidates.add(calPotential);
			}
		}
		
		ScheduledEvent manPotential = getManualEvent();
		if (manPotential != null && !manPotential.isPast(now)) {
			candidates.add(manPotential);
		}
		// Null when there is no upcoming event.
		return candidates.isEmpty() ? null : candidates.first();
	}
	
	/**
	 * First goes through recurring schedules, then goes through calendars, then adds a manual event, if defined.
	 * Thus this will always schedule the soonest event.
	 */
	public final boolean scheduleNextIncoming() {
		AppLog.debug("ProfileScheduler", "scheduleNextIncoming");
		ScheduledEvent next = getNextIncoming();
		// False when nothing is upcoming or the event type is unknown.
		return next != null && scheduleEvent(next);
	}
}
