/*
 * Holds one comm start and writes it into ContentValues for the NCOMSTART type. Instances come
 * only from ComStartBuilder.build, because the constructor is package-private.
 */
package com.oblatia.rp1.core.history.event.record;

import android.content.ContentValues;

public final class ComStartRecord extends BaseRecord {

    /**
     * Stored as 1 / 0 in the "listed" column.
     */
    private boolean listed;

    /**
     * The communication type of this record.
     */
    public final int commType;

    private final String number;
    private final String comName;

    /**
     * Optional additional value.
     */
    private final String reference;

    /**
     * <code>true</code>, if it is an outgoing communication.
     */
    private final boolean outgoing;

    /**
     * <code>true</code>, if the comm attempt was blocked.
     */
    private final boolean blocked;

    private final boolean autoReply;

    /**
     * Each builder field is copied, so changing the builder afterwards does not alter a record
     * already built.
     */
    ComStartRecord(ComStartBuilder builder) {
        this.listed = builder.listed;
        this.commType = builder.commType;
        this.number = builder.number;
        this.comName = builder.comName;
        this.reference = builder.reference;
        this.outgoing = builder.outgoing;
        this.blocked = builder.blocked;
        this.autoReply = builder.autoReply;
    }

    @Override
    public void fillValues(ContentValues values) {
        // listed is stored as the Integer 1 or 0, but outgoing, autoreply and blocked are stored
        // as Boolean values. reference is null when the builder never set it.
        values.put("listed", listed ? 1 : 0);
        values.put("comType", commType);
        values.put("number", number);
        values.put("comName", comName);
        values.put("reference", reference);
        values.put("outgoing", outgoing);
        values.put("autoreply", autoReply);
        values.put("blocked", blocked);
    }

    @Override
    public String typeName() {
        return "NCOMSTART";
    }
}
