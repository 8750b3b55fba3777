package com.oblatia.rp1.core.events.types;

import com.oblatia.rp1.core.event.Event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Emulated call with a caller id. It is converted through Event's encryptor once, so the getter and the
 * JSON match.
 */
public final class EmulatedCallEvent extends Event {
	private String callerId;

	public EmulatedCallEvent(final String callerId) {
		super("EmulatedCallEvent");
		this.callerId = encryptor.encrypt(callerId);
	}

	public final String getCallerId() {
		return callerId;
	}

	@Override
	protected final void populateJson(final JSONObject json) throws JSONException {
		json.put("callerId", callerId);
	}
}
