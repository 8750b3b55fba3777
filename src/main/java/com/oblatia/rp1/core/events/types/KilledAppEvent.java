package com.oblatia.rp1.core.events.types;

import com.oblatia.rp1.core.event.Event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package name of the killed app, kept as given without encryption and written to JSON.
 */
public final class KilledAppEvent extends Event {
	private final String pkgName;

	public KilledAppEvent(final String pkgName) {
		super("KilledAppEvent");
		this.pkgName = pkgName;
	}

	public final String getPkgName() {
		return pkgName;
	}

	@Override
	protected final void populateJson(final JSONObject json) throws JSONException {
		json.put("pkgName", pkgName);
	}
}
