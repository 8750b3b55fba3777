package com.oblatia.rp1.core.events.types;

import com.oblatia.rp1.core.event.Event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Incoming call. The caller id goes through Event's encryptor here and is exposed only through the JSON.
 */
public final class IncomingCallEvent extends Event {
	private String callerId;

	public IncomingCallEvent(String callerId) {
		super("IncomingCallEvent");
		this.callerId = encryptor.encrypt(callerId);
	}

	@Override
	protected final void populateJson(final JSONObject json) throws JSONException {
		json.put("callerId", callerId);
	}
}
