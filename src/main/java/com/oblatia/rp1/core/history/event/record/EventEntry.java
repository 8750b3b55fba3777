package com.oblatia.rp1.core.history.event.record;

import com.oblatia.rp1.core.ctx.PhoneState;
import com.oblatia.rp1.core.history.event.EventType;

/**
 * This class stores the information about an event occurred on the device.
 */
public final class EventEntry {

    /** {@link com.oblatia.rp1.core.history.event.EventType} of this event */
    public final EventType type;

    /** the summary data for this event */
    public final BaseRecord record;

    /** timestamp of the event occurred */
    public final long time;

    /** the session id */
    public final int sessionId;

    /**
     * Overwrites the record's time with this entry's time, so a record shared by two entries keeps
     * the later one. sessionId is the PhoneState flags value at construction.
     */
    public EventEntry(EventType type, BaseRecord record, long time) {
        this.type = type;
        this.record = record;
        this.time = time;
        this.sessionId = PhoneState.getFlags();

        // update the record
        record.setTime(time);
    }

    @Override
    public String toString() {
        return "[" + type.label + " @ " + time + ": " + record.toString() + "]";
    }
}
