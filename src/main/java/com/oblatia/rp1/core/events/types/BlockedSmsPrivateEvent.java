/*
 * Event for a blocked SMS from a private sender; only the message is kept, passed through the
 * inherited encryptor at construction and written under "message".
 */
package com.oblatia.rp1.core.events.types;

import com.oblatia.rp1.core.event.Event;

import org.json.JSONException;
import org.json.JSONObject;

public final class BlockedSmsPrivateEvent extends Event {
	private String message;

	public BlockedSmsPrivateEvent(final String message) {
		super("BlockedSmsPrivateEvent");
		this.message = encryptor.encrypt(message);
	}

	@Override
	protected final void populateJson(final JSONObject json) throws JSONException {
		json.put("message", this.message);
	}
}
