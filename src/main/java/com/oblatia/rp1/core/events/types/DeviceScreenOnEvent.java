/*
 * Event with no fields that marks the screen turning on; populateJson adds no keys.
 */
package com.oblatia.rp1.core.events.types;

import com.oblatia.rp1.core.event.Event;

import org.json.JSONObject;

public final class DeviceScreenOnEvent extends Event {
	public DeviceScreenOnEvent() {
		super("DeviceScreenOnEvent");
	}

	@Override
	protected final void populateJson(final JSONObject json) {
	}
}
