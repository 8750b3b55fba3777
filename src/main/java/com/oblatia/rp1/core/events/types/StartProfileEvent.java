/*
 * Event for a profile start; it stores the profile name as given, without encryption, plus an end
 * time, and writes both to JSON as "profileName" and "endTime".
 */
package com.oblatia.rp1.core.events.types;

import com.oblatia.rp1.core.event.Event;

import org.json.JSONException;
import org.json.JSONObject;

public final class StartProfileEvent extends Event {
	private String profileName;
	private long endTime;

	public StartProfileEvent(final String profileName, final long endTime) {
		super("StartProfileEvent");
		this.profileName = profileName;
		this.endTime = endTime;
	}

	@Override
	protected final void populateJson(final JSONObject json) throws JSONException {
		json.put("profileName", profileName);
		json.put("endTime", endTime);
	}
}
