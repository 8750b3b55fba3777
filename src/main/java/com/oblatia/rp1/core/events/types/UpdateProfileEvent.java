/*
 * Event for a profile update; it stores the profile name without encryption plus an end time, and
 * writes both to JSON as "profileName" and "endTime".
 */
package com.oblatia.rp1.core.events.types;

import com.oblatia.rp1.core.event.Event;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateProfileEvent extends Event {
	private String profileName;
	private long endTime;

	public UpdateProfileEvent(final String profileName, final long endTime) {
		super("UpdateProfileEvent");
		this.profileName = profileName;
		this.endTime = endTime;
	}

	@Override
	protected final void populateJson(final JSONObject json) throws JSONException {
		json.put("profileName", profileName);
		json.put("endTime", endTime);
	}
}
