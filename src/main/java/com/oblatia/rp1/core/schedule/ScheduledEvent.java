/*
 * Bundles what starting a profile needs: a ScheduledProfile with the profile id and start and end
 * times, a display title, and a Uri. The Uri's scheme names the source ("recurring", "calendar",
 * "manual" or "widget" in these factories), and the rest of the Uri carries the source's id. The
 * static factories build that Uri for each source. getType reads the scheme back, getScheduleId
 * parses the scheme-specific part, and getDurationId reads the fragment. An event can travel as a
 * Parcel or as a JSON string; ScheduledProfileReceiver puts the JSON form into its intents.
 */
package com.oblatia.rp1.core.schedule;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.oblatia.rp1.core.calendar.CalendarEvent;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.view.widget.WidgetSchedule;

import org.json.JSONObject;

/**
 * Immutable class to store everything needed to start a profile,
 * including a unique URI for the underlying event source.
 * Implements Parcelable to allow passing through intents.
 * 
 */
public class ScheduledEvent implements Parcelable, Comparable { 
	
	public final ScheduledProfile profile;
	public final String title;
	public final Uri uri;
	
	@Override
	public int compareTo(Object another) {
		ScheduledEvent that = (ScheduledEvent) another;
		if (profile.startsBefore(that.profile)) {
			return -1;
		} else if (that.profile.startsBefore(profile)) {
			return 1;
		} else {
			return 0;
		}
	}
	
	public static Uri recurringUri(RecurringSchedule recur) {
		// Gives "recurring:<id>", e.g. "recurring:7" for schedule 7.
		return Uri.fromParts("recurring", Long.toString(recur.id), null);
	}
	
	public static ScheduledEvent fromRecurring(RecurringSchedule recur, String title, long startTime) {
		// The end is the start plus the schedule's duration. The Uri depends only on recur.id, so
		// a call with startTime 0, as in ProfileScheduler.cancelRecurring, still yields that
		// schedule's Uri.
		ScheduledProfile sp = new ScheduledProfile(recur.profileId, startTime, startTime + recur.getDuration());
		Uri uri = recurringUri(recur);
		return new ScheduledEvent(title, sp, uri);
	}
	
	public static ScheduledEvent fromCalendarEvent(CalendarEvent calEvent) {
		ScheduledProfile sp = new ScheduledProfile(calEvent.profileId, calEvent.startTime, calEvent.endTime);
		// The Uri carries the calendar event id, not the profile id; isCalendarEventValid reads it
		// back through getScheduleId.
		Uri uri = Uri.fromParts("calendar", Long.toString(calEvent.eventId), null);
		return new ScheduledEvent(calEvent.title, sp, uri);
	}
	
	public static ScheduledEvent fromManualProfile(ScheduledProfile scheduledProfile, String title) {
		long profileId = scheduledProfile.profileId;
		Uri uri = Uri.fromParts("manual", Long.toString(profileId), null).buildUpon()
			.appendEncodedPath(Long.toString(scheduledProfile.startTime))
			.appendEncodedPath(Long.toString(scheduledProfile.endTime)).build();
		return new ScheduledEvent(title, scheduledProfile, uri);
	}

	public static ScheduledEvent fromStoredProfile(Profile profile, long startTime, long endTime) {
		long profileId = profile.getId();
		ScheduledProfile sp = new ScheduledProfile(profileId, startTime, endTime);
		Uri uri = Uri.fromParts("manual", Long.toString(profileId), null).buildUpon()
			.appendEncodedPath(Long.toString(startTime))
			.appendEncodedPath(Long.toString(endTime)).build();
		// Builds the same Uri form as fromManualProfile, but takes the title from the stored
		// Profile.
		return new ScheduledEvent(profile.getName(), sp, uri);
	}
	
	public static ScheduledEvent fromWidget(WidgetSchedule w, String title, long startTime, long endTime) {
		// w.duration becomes the Uri fragment, which getDurationId returns to the receiver's
		// widget branch.
		return new ScheduledEvent(title, new ScheduledProfile(w.profileId, startTime, endTime),
					Uri.fromParts("widget", Integer.toString(w.widgetId), w.duration));
	}
	
	public final String getType() {
		// ProfileScheduler.scheduleEvent and ScheduledProfileReceiver.createIntent choose their
		// branch by this scheme.
		return uri.getScheme();
	}
	
	public static String getDurationId(ScheduledEvent event) {
		return event.uri.getFragment();
	}

	public static long getScheduleId(ScheduledEvent event) {
		// For "calendar:42" this returns 42. A non-numeric part throws NumberFormatException.
		return Long.parseLong(event.uri.getSchemeSpecificPart());
	}
	
	/**
	 * @return true if both startTime and endTime are not after now, false if at least one is newer than now.
	 */
	public final boolean isPast(long now) {
		// Both times must be at or before now. For start 100 and end 200, now 150 gives false
		// because the event is still running, while now 200 gives true.
		return profile.startTime <= now && profile.endTime <= now;
	}
	
	/**
	 * Create a new ScheduledEvent with the same title, profileId and end time as the current, 
	 * but starting now 
	 */
	public final ScheduledEvent restartFromNow() {
		// The Uri is kept, so the restarted event still identifies the same source. If the end has
		// already passed, the new end lies before the new start.
		return new ScheduledEvent(title, new ScheduledProfile(profile.profileId, System.currentTimeMillis(), profile.endTime), uri);
	}
	
	public ScheduledEvent(String title, ScheduledProfile sp, Uri uri) {
		this.title = title;
		this.profile = sp;
		this.uri = uri;
	}
		
	/*
	 * Implementation of Parcelable.
	 */
	public static final Parcelable.Creator CREATOR = new ScheduledEventCreator();

	public ScheduledEvent(Parcel source) {
		// The read order (profile, title, uri string) must match the write order in writeToParcel.
		this.profile = source.readParcelable(ScheduledProfile.class.getClassLoader());
		this.title = source.readString();
		this.uri = Uri.parse(source.readString());
	}
	
	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel destination, int flags) {
		destination.writeParcelable(profile, flags);
		destination.writeString(title);
		destination.writeString(uri.toString());
	}

	
	/*
	 * Conversion to and from JSON 
	 */
	
	public String toString() {
		return "[title:'" + title + "', " + profile.toString() + ", " + uri.toString() + "]";
	}
	
	private JSONObject toJson() {
		try {
			// Any exception while building the object makes this return null.
			return new JSONObject()
				.put("title", title)
				.put("sp", profile.toJson())
				.put("source", uri.toString());
		} catch (Exception ignored) {}
		return null;
	}
	
	public final String toJsonString() {
		try {
			// A null from toJson throws here, and the catch turns it into null as well.
			return toJson().toString();
		} catch (Exception ignored) {}
		return null;
	}
	
	private static ScheduledEvent fromJson(JSONObject json) {
		try {
			// A missing key or bad value makes this return null. onReceive then drops the intent
			// as having no event.
			return new ScheduledEvent(json.getString("title"), 
					ScheduledProfile.fromJson(json.getJSONObject("sp")), 
					Uri.parse(json.getString("source")));
		} catch (Exception ignored) {}
		return null;
	}
	
	public static ScheduledEvent fromJsonString(String json) {
		try {
			return fromJson(new JSONObject(json));
		} catch (Exception ignored) {}
		return null;
	}

}
