/*
 * Base type for app events, which serializes itself to a JSON string and is rebuilt from that
 * string by fromJson. toString writes the common time, isActive and type keys and lets each
 * subclass add its own keys through populateJson. fromJson reads the same keys back, decrypts
 * message and callerId with the given Encryptor, and picks the subclass by the type string. It
 * then restores the stored id, timestamp and active flag. EventStore saves the toString output and
 * calls fromJson when reading rows back.
 */
package com.oblatia.rp1.core.event;

import com.oblatia.rp1.core.crypto.Encryptor;
import com.oblatia.rp1.core.events.types.BlockedCallEvent;
import com.oblatia.rp1.core.events.types.BlockedCallPrivateEvent;
import com.oblatia.rp1.core.events.types.BlockedSmsEvent;
import com.oblatia.rp1.core.events.types.BlockedSmsPrivateEvent;
import com.oblatia.rp1.core.events.types.DeviceScreenOffEvent;
import com.oblatia.rp1.core.events.types.DeviceScreenOnEvent;
import com.oblatia.rp1.core.events.types.EmulatedCallEvent;
import com.oblatia.rp1.core.events.types.EmulatedCallPrivateEvent;
import com.oblatia.rp1.core.events.types.EmulatedSmsEvent;
import com.oblatia.rp1.core.events.types.EmulatedSmsPrivateEvent;
import com.oblatia.rp1.core.events.types.ForegroundAppEvent;
import com.oblatia.rp1.core.events.types.IncomingCallEvent;
import com.oblatia.rp1.core.events.types.IncomingSmsEvent;
import com.oblatia.rp1.core.events.types.KilledAppEvent;
import com.oblatia.rp1.core.events.types.SentSmsEvent;
import com.oblatia.rp1.core.events.types.StartProfileEvent;
import com.oblatia.rp1.core.events.types.StopProfileEvent;
import com.oblatia.rp1.core.events.types.UpdateProfileEvent;
import com.oblatia.rp1.core.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract class for all the events that are core to the app.
 */
public abstract class Event {

    /**
     * Must equal one of the literal names tested in fromJson for the event to be rebuilt as the
     * same subclass.
     */
    public final String type;
    
    private long timestamp;
    /**
     * Holds the row id in the event table. Only fromJson sets it, so an event built by its
     * constructor keeps 0.
     */
    private long databaseId;
    private boolean active;
    
    /**
     * Holds the shared singleton, the same instance EventStore passes to fromJson, so values
     * encrypted with it decrypt with the same key.
     */
    protected transient Encryptor encryptor = Encryptor.getInstance();

    /**
     * New events start active and stamped with the current wall-clock time.
     */
    protected Event(String eventType) {
        this.active = true;
        this.timestamp = System.currentTimeMillis();
        this.type = eventType;
    }
    
    public final long getDatabaseId() {
        return this.databaseId;
    }
    
    @Override
    public String toString() {
        // Returns null instead of throwing when any put fails, including one made by populateJson.
        String eventData = null;
        try {
            JSONObject eventLog = new JSONObject();
            eventLog.put("time", this.timestamp);
            eventLog.put("isActive", this.active);
            eventLog.put("type", this.type);
            populateJson(eventLog);
            eventData = eventLog.toString();
        } catch(JSONException e) {
            eventData = null;
        }
        return eventData;
    }

    /**
     * Subclasses add their own keys here. fromJson reads message and callerId through decrypt, so
     * those two are expected to be stored encrypted.
     */
    protected abstract void populateJson(JSONObject json)
            throws JSONException;

    public final long getTimestamp() {
        return this.timestamp;
    }
    
    public final boolean isActive() {
        return active;
    }

    /**
     * A missing type, isActive or time key throws JSONException, which is logged and yields null.
     * EventStore skips such rows.
     */
    public static Event fromJson(long id, String rawEventLog, Encryptor decryptor) {
        Event event = null;
        try {
            
            JSONObject json = new JSONObject(rawEventLog);
            String type = json.getString("type");
            boolean isActive = json.getBoolean("isActive");
            long timestamp = json.getLong("time");

            // optString with a null fallback lets an absent key reach decrypt as null, and decrypt
            // returns null for it.
            String message = decryptor.decrypt(json.optString("message", null));
            String number = decryptor.decrypt(json.optString("callerId", null));
            // Absent numeric keys become 0 and absent names become empty strings, so each
            // constructor gets a value even when its key was never written.
            long endTime = json.optLong("endTime");
            long startTime = json.optLong("startTime");
            String processName = json.optString("pkgName");
            String profileName = json.optString("profileName");

            // Each branch passes only the fields that subclass takes. For example, a
            // BlockedSmsEvent row gets number and message, while a DeviceScreenOnEvent row gets
            // none.
            if(type.equals("BlockedCallEvent")) {
                event = new BlockedCallEvent(number);
            } else if(type.equals("BlockedCallPrivateEvent")) {
                event = new BlockedCallPrivateEvent();
            } else if(type.equals("BlockedSmsEvent")) {
                event = new BlockedSmsEvent(number, message);
            } else if(type.equals("BlockedSmsPrivateEvent")) {
                event = new BlockedSmsPrivateEvent(message);
            } else if(type.equals("DeviceScreenOffEvent")) {
                event = new DeviceScreenOffEvent();
            } else if(type.equals("DeviceScreenOnEvent")) {
                event = new DeviceScreenOnEvent();
            } else if(type.equals("EmulatedCallEvent")) {
                event = new EmulatedCallEvent(number);
            } else if(type.equals("EmulatedCallPrivateEvent")) {
                event = new EmulatedCallPrivateEvent();
            } else if(type.equals("EmulatedSmsEvent")) {
                event = new EmulatedSmsEvent(number, message);
            } else if(type.equals("EmulatedSmsPrivateEvent")) {
                event = new EmulatedSmsPrivateEvent(message);
            } else if(type.equals("ForegroundAppEvent")) {
                event = new ForegroundAppEvent(processName);
            } else if(type.equals("KilledAppEvent")) {
                event = new KilledAppEvent(processName);
            } else if(type.equals("IncomingCallEvent")) {
                event = new IncomingCallEvent(number);
            } else if(type.equals("IncomingSmsEvent")) {
                event = new IncomingSmsEvent(number, message);
            } else if(type.equals("SentSmsEvent")) {
                event = new SentSmsEvent(number, message);
            } else if(type.equals("StartProfileEvent")) {
                event = new StartProfileEvent(profileName, endTime);
            } else if(type.equals("StopProfileEvent")) {
                event = new StopProfileEvent(profileName, startTime);
            } else if(type.equals("UpdateProfileEvent")) {
                event = new UpdateProfileEvent(profileName, endTime);
            }

            // Overwrites what the constructor set, because otherwise the rebuilt event would carry
            // the load time and active=true instead of the stored values.
            event.databaseId = id;
            event.timestamp = timestamp;
            event.active = isActive;
        } catch(JSONException e) {
            // Event remains 'null'.
            AppLog.verboseWithError("Event", "fromJSON", e);
        }
        
        return event;
    }
}
