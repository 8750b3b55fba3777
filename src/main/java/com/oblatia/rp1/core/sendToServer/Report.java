/*
 * Wraps one JSONObject as a queued report, built from a map or from a stored line; string form,
 * hash and equality all come from that JSON, and toString is the exact line written to disk.
 */
package com.oblatia.rp1.core.sendToServer;

import com.oblatia.rp1.core.util.AppLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class Report
{
	private JSONObject json;
	
	Report(JSONObject json)
	{
		this.json = json;
	}
	
	/**
	 * Returns null when the map cannot be converted; the service then logs "empty report!" and
	 * queues nothing.
	 */
	public final static Report fromMap(Map<String, Object> values)
	{
		try
		{
			return new Report(ReportingService.toJsonObject(values));
		}
		catch (JSONException e)
		{
			AppLog.verboseWithError("ReportingService", "Could not turn Report into JSON", e);
			return null;
		}
	}
	
	public final JSONObject getJson()
	{
		return json;
	}
	
	@Override
	public final String toString()
	{
		return json.toString();
	}

	@Override
	public final int hashCode()
	{
		return json.hashCode();
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		
		if ((obj == null) || !(obj instanceof Report))
			return false;
		
		return json.equals(((Report)obj).json);
	}
}
