/*
 * Event with no fields that marks the screen turning off; populateJson adds no keys.
 */
package com.oblatia.rp1.core.events.types;

import com.oblatia.rp1.core.event.Event;

import org.json.JSONObject;

public final class DeviceScreenOffEvent extends Event {
	public DeviceScreenOffEvent() {
		super("DeviceScreenOffEvent");
	}

	@Override
	protected final void populateJson(final JSONObject json) {
	}
}
