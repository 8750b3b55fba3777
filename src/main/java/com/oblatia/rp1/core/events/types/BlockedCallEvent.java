/*
 * Event recording a blocked call; the caller id passes through the inherited encryptor once at
 * construction, so the getter and the JSON carry the same text.
 */
package com.oblatia.rp1.core.events.types;

import com.oblatia.rp1.core.event.Event;

import org.json.JSONException;
import org.json.JSONObject;

public final class BlockedCallEvent extends Event {
	private String callerId;

	public BlockedCallEvent(final String callerId) {
		super("BlockedCallEvent");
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
