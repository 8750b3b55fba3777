/*
 * Event for an emulated SMS with no caller id; the message passes through the inherited encryptor
 * once at construction, so getMessage and the "message" JSON key match.
 */
package com.oblatia.rp1.core.events.types;

import com.oblatia.rp1.core.event.Event;

import org.json.JSONException;
import org.json.JSONObject;

public final class EmulatedSmsPrivateEvent extends Event {
	private String message;

	public EmulatedSmsPrivateEvent(final String message) {
		super("EmulatedSmsPrivateEvent");
		this.message = encryptor.encrypt(message);
	}

	public final String getMessage() {
		return message;
	}

	@Override
	protected final void populateJson(final JSONObject json) throws JSONException {
		json.put("message", this.message);
	}
}
