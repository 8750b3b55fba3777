/*
 * Event for an emulated call from a private number; it has no fields, so populateJson adds no keys
 * of its own.
 */
package com.oblatia.rp1.core.events.types;

import com.oblatia.rp1.core.event.Event;

import org.json.JSONObject;

public final class EmulatedCallPrivateEvent extends Event {
	public EmulatedCallPrivateEvent() {
		super("EmulatedCallPrivateEvent");
	}

	@Override
	protected final void populateJson(final JSONObject json) {
	}
}
