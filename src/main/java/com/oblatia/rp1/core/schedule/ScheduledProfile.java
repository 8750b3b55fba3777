/*
 * Holds a profile id and the start and end times of a scheduled run, in the same milliseconds as
 * System.currentTimeMillis, as ProfileScheduler's comparisons show. It travels as a Parcel or as
 * JSON inside ScheduledEvent. equals compares all three fields; ScheduledProfileReceiver relies on
 * this to check that an alarm still matches the stored manual schedule or the active profile.
 */
package com.oblatia.rp1.core.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduledProfile implements Parcelable {
	
	public final long profileId;
	public final long startTime;
	public final long endTime;
	
	/**
	 * Check if the current start time is before the other
	 */
	public final boolean startsBefore(ScheduledProfile that) {
		// The comparison is strict, so for equal starts both directions return false.
		return this.startTime < that.startTime;
	}
	
	
	/*
	 * Implementation of Parcelable.
	 */

	public static final Parcelable.Creator CREATOR = new ScheduledProfileCreator();
	
	public ScheduledProfile(long profileId, long startTime, long endTime) {
		this.profileId = profileId;
		this.startTime = startTime;
		this.endTime = endTime;
	}
	
	public ScheduledProfile(Parcel source) {
		// Fields are read in the order writeToParcel wrote them: profileId, startTime, endTime.
		this.profileId = source.readLong();
		this.startTime = source.readLong();
		this.endTime = source.readLong();
	}

	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel destination, int flags) {
		destination.writeLong(profileId);
		destination.writeLong(startTime);
		destination.writeLong(endTime);
	}

	public boolean equals(Object o) {
		if (o != null && o instanceof ScheduledProfile) {
			ScheduledProfile that = (ScheduledProfile) o;
			// Every field must match. The same profile and start with an end one millisecond later
			// counts as different, so the receiver ignores an alarm for a changed schedule.
			return that.profileId == this.profileId && that.startTime == this.startTime && that.endTime == this.endTime;
		}
		return false;
	}
	
	public String toString() {
		return "[" + profileId + " @ " + startTime + " -> " + endTime + " ]";
	}
	
	/*
	 * Conversion to and from JSON 
	 */
	
	public final JSONObject toJson() {
		try {
			return new JSONObject()
				.put("profileId", profileId)
				.put("startTime", startTime)
				.put("endTime", endTime);
		} catch (JSONException ignored) {}
		return null;
	}
	
		
	public static ScheduledProfile fromJson(JSONObject json) {
		try {
			return new ScheduledProfile(json.getLong("profileId"), json.getLong("startTime"), json.getLong("endTime"));
		} catch (JSONException ignored) {}
		// Returns null when a key is missing or not a long.
		return null;
	}
}
