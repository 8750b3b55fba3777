package com.oblatia.rp1.core.events.types;

import com.oblatia.rp1.core.event.Event;
import com.oblatia.rp1.core.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Emulated SMS. Caller id and message both pass through fromMarkup at construction and are written
 * to JSON unchanged afterwards.
 */
public final class EmulatedSmsEvent extends Event {
	private String callerId;
	private String message;

	public EmulatedSmsEvent(final String callerId, final String message) {
		super("EmulatedSmsEvent");
		this.callerId = CommonUtils.fromMarkup(callerId);
		this.message = CommonUtils.fromMarkup(message);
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
