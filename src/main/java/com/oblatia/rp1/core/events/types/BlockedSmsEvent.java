package com.oblatia.rp1.core.events.types;

import com.oblatia.rp1.core.event.Event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records a blocked SMS. Caller id and message both pass through Event's encryptor at construction, so
 * the getters and the JSON return the same text.
 */
public final class BlockedSmsEvent extends Event {
	private String callerId;
	private String message;

	public BlockedSmsEvent(final String callerId, final String message) {
		super("BlockedSmsEvent");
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
