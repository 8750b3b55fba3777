/*
 * Holds three switches for a profile: block calls, block messages and disable sync. The
 * constructor is package-private, so only code in this package creates flags. Any holder of the
 * instance can change a switch later through its setter.
 */
package com.oblatia.rp1.core.profile;

/**
 * Defines what call, sms and sync operations a profile blocks.
 */
public final class BlockFlags {
    private boolean blockCalls;
    private boolean blockMessages;
    private boolean disableSync;

    /**
     * Each argument is stored in its field as given. Profile reads these values each time it is
     * asked, so later setter calls change its answers too.
     */
    BlockFlags(boolean blockCalls, boolean blockMessages, boolean disableSync) {
        this.blockCalls = blockCalls;
        this.blockMessages = blockMessages;
        this.disableSync = disableSync;
    }

    public final boolean getBlockCalls() {
        return this.blockCalls;
    }

    public final boolean getBlockMessages() {
        return this.blockMessages;
    }

    public final boolean getDisableSync() {
        return this.disableSync;
    }

    public final void setBlockCalls(boolean blockCalls) {
        this.blockCalls = blockCalls;
    }

    public final void setBlockMessages(boolean blockMessages) {
        this.blockMessages = blockMessages;
    }

    public final void setDisableSync(boolean disableSync) {
        this.disableSync = disableSync;
    }
}
