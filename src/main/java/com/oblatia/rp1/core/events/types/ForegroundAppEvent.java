package com.oblatia.rp1.core.events.types;

import com.oblatia.rp1.core.event.Event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The package name is stored as given, without encryption, and written unchanged to JSON.
 */
public final class ForegroundAppEvent extends Event {
	private final String pkgName;

	public ForegroundAppEvent(final String pkgName) {
		super("ForegroundAppEvent");
		this.pkgName = pkgName;
	}

	@Override
	protected final void populateJson(final JSONObject json) throws JSONException {
		json.put("pkgName", pkgName);
	}
}
