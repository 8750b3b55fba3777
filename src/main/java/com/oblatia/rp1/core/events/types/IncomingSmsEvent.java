package com.oblatia.rp1.core.events.types;

import com.oblatia.rp1.core.event.Event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Incoming SMS. Caller id and message go through Event's encryptor here and are exposed only through the
 * JSON.
 */
public final class IncomingSmsEvent extends Event {
	private String callerId;
	private String message;

	public IncomingSmsEvent(String callerId, String message) {
		super("IncomingSmsEvent");
		this.callerId = encryptor.encrypt(callerId);
		this.message = encryptor.encrypt(message);
	}

	@Override
	protected final void populateJson(final JSONObject json) throws JSONException {
		json.put("callerId", callerId);
		json.put("message", this.message);
	}
}
