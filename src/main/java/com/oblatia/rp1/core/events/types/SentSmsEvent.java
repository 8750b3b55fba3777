package com.oblatia.rp1.core.events.types;

import com.oblatia.rp1.core.event.Event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outgoing SMS. Caller id and message are converted through Event's encryptor once at construction, so
 * the getters and the JSON carry identical text.
 */
public final class SentSmsEvent extends Event {
	private String callerId;
	private String message;

	public SentSmsEvent(final String callerId, final String message) {
		super("SentSmsEvent");
		this.callerId = encryptor.encrypt(callerId);
		this.message = encryptor.encrypt(message);
	}

	public final String getCallerId() {
		return callerId;
	}

	public final String getMessage() {
		return message;
	}

	@Override
	protected final void populateJson(final JSONObject json) throws JSONException {
		json.put("callerId", callerId);
		json.put("message", message);
	}
}
