/*
 * Collects the fields for a ComStartRecord: type, name and number are fixed in the constructor,
 * and the rest stay false or null until set. build copies everything into a new record.
 */
package com.oblatia.rp1.core.history.event.record;

public class ComStartBuilder {
    /**
     * Package-private, so the ComStartRecord constructor reads these fields directly.
     */
    boolean listed;
    final int commType;
    final String number;
    final String comName;
    String reference;
    boolean outgoing;
    boolean blocked;
    boolean autoReply;

    public ComStartBuilder(int commType, String comName, String number) {
        this.commType = commType;
        this.comName = comName;
        this.number = number;
    }

    public ComStartBuilder setListed(boolean listed) {
        this.listed = listed;
        return this;
    }

    /**
     * markOutgoing and markBlocked can only set their flag to true.
     */
    public ComStartBuilder markOutgoing() {
        this.outgoing = true;
        return this;
    }

    public ComStartBuilder setReference(String reference) {
        this.reference = reference;
        return this;
    }

    public ComStartBuilder markBlocked() {
        blocked = true;
        return this;
    }

    public ComStartBuilder setAutoReply(boolean autoReply) {
        this.autoReply = autoReply;
        return this;
    }

    public ComStartRecord build() {
        return new ComStartRecord(this);
    }
}
