/*
 * Event for a profile stop; it holds the profile name as given, without encryption, and a start
 * time. The getters and the JSON keys "profileName" and "startTime" expose the same stored values.
 */
package com.oblatia.rp1.core.events.types;

import com.oblatia.rp1.core.event.Event;

import org.json.JSONException;
import org.json.JSONObject;

public final class StopProfileEvent extends Event {
	private String profileName;
	private long startTime;

	public StopProfileEvent(final String profileName, long startTime) {
		super("StopProfileEvent");
		this.profileName = profileName;
		this.startTime = startTime;
	}

	public final String getProfileName() {
		return profileName;
	}

	public final long getStartTime() {
		return startTime;
	}

	@Override
	protected final void populateJson(final JSONObject json) throws JSONException {
		json.put("profileName", profileName);
		json.put("startTime", startTime);
	}
}
