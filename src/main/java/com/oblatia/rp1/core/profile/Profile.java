/*
 * Holds one blocking profile: its name, description, switches, exit, ringer and blocking modes,
 * block flags, and sets of allowed and blocked numbers. Identity rests on id alone, because equals
 * and hashCode read nothing else, so two profiles with the same id count as equal even when their
 * settings differ. The derived checks (isSyncBlocked, allowsByMode and the blocks methods) read
 * the flags and modes at the moment they are called.
 */
package com.oblatia.rp1.core.profile;

import java.util.HashSet;
import java.util.Set;

/**
 * Defines a profile.
 *
 */
public final class Profile {
    /**
     * Package-private and with no setter in this class, so only code in this package changes it;
     * it stays false until then.
     */
    boolean active;

    /**
     * The constructor always overwrites the -1 initializer with its argument.
     */
    long id = -1;
    /**
     * The profile name.
     */
    private String name;

    private boolean autoSwitch;

    private boolean keepAwake;

    private boolean locked;

    /**
     * Stored by reference and never null-checked. Changes made through getBlockFlags show up in
     * every derived check, and a null value makes those checks throw NullPointerException.
     */
    private BlockFlags blockFlags;

    /**
     * Profile description.
     */
    private String description;

    /**
     * Raw set created empty by the constructor. getAllowedNumbers returns this live set, so edits
     * made through it affect isAllowedNumber.
     */
    private Set allowedNumbers;

    private Set blockedNumbers;

    private ExitMode exitMode;

    private RingerMode ringerMode;

    private BlockingMode blockingMode;

    private boolean alwaysOn;

    private boolean notify;

    Profile(long id,
            String name,
            boolean autoSwitch,
            boolean keepAwake,
            boolean locked,
            BlockFlags blockFlags,
            String description,
            ExitMode exitMode,
            RingerMode ringerMode,
            BlockingMode blockingMode,
            boolean alwaysOn,
            boolean notify) {
        this.id = id;
        this.name = name;
        this.autoSwitch = autoSwitch;
        this.keepAwake = keepAwake;
        this.locked = locked;
        this.blockFlags = blockFlags;
        this.description = description;
        // Both number sets always start empty, because the constructor takes no numbers. They are
        // filled only through the add methods or the returned sets.
        this.allowedNumbers = new HashSet();
        this.blockedNumbers = new HashSet();
        this.exitMode = exitMode;
        this.ringerMode = ringerMode;
        this.blockingMode = blockingMode;
        this.alwaysOn = alwaysOn;
        this.notify = notify;
    }

    public final boolean getActive() {
        return this.active;
    }

    public final long getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Setters that return this can be chained, for example profile.setName(n).setDescription(d).
     */
    public final Profile setName(String name) {
        this.name = name;
        return this;
    }

    public final boolean getAutoSwitch() {
        return this.autoSwitch;
    }

    public final Profile setAutoSwitch(boolean autoSwitch) {
        this.autoSwitch = autoSwitch;
        return this;
    }

    public final boolean getKeepAwake() {
        return this.keepAwake;
    }

    public final Profile setKeepAwake(boolean keepAwake) {
        this.keepAwake = keepAwake;
        return this;
    }

    public final BlockFlags getBlockFlags() {
        return this.blockFlags;
    }

    public final String getDescription() {
        return this.description;
    }

    public final Profile setDescription(String description) {
        this.description = description;
        return this;
    }

    public final ExitMode getExitMode() {
        return this.exitMode;
    }

    public final Profile setExitMode(ExitMode exitMode) {
        this.exitMode = exitMode;
        return this;
    }

    public final RingerMode getRingerMode() {
        return this.ringerMode;
    }

    public final Profile setRingerMode(RingerMode ringerMode) {
        this.ringerMode = ringerMode;
        return this;
    }

    public final BlockingMode getBlockingMode() {
        return this.blockingMode;
    }

    public final Profile setBlockingMode(BlockingMode blockingMode) {
        this.blockingMode = blockingMode;
        return this;
    }

    /**
     * alwaysOn alone is enough; otherwise both disableSync and autoSwitch must be on. For example,
     * disableSync true, autoSwitch false and alwaysOn false gives false.
     */
    public final boolean isSyncBlocked() {
        return (blockFlags.getDisableSync() && autoSwitch)
                || this.alwaysOn;
    }

    public final boolean getAlwaysOn() {
        return this.alwaysOn;
    }

    public final Profile setAlwaysOn(boolean alwaysOn) {
        this.alwaysOn = alwaysOn;
        return this;
    }

    /**
     * Returns the backing set itself, so callers can add or remove numbers directly.
     */
    public final Set<String> getAllowedNumbers() {
        return this.allowedNumbers;
    }

    /**
     * Matching is exact string equality, so "+15550100" and "15550100" count as different numbers.
     */
    public final boolean isAllowedNumber(String number) {
        return this.allowedNumbers.contains(number);
    }

    public final void addAllowedNumber(String number) {
        this.allowedNumbers.add(number);
    }

    public final void removeAllowedNumber(String number) {
        this.allowedNumbers.remove(number);
    }

    public final void setNotify(boolean notify) {
        this.notify = notify;
    }

    public final boolean getNotify() {
        return this.notify;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public final boolean getLocked() {
        return this.locked;
    }

    public final Set<String> getBlockedNumbers() {
        return this.blockedNumbers;
    }

    public final boolean isBlockedNumber(String number) {
        return this.blockedNumbers.contains(number);
    }

    public final void addBlockedNumber(String number) {
        this.blockedNumbers.add(number);
    }

    public final void removeBlockedNumber(String number) {
        this.blockedNumbers.remove(number);
    }

    /**
     * Evaluates the current blocking mode against the given known and mobile flags.
     */
    public final boolean allowsByMode(boolean isKnown, boolean isMobile) {
        boolean result;

        // A null blockingMode makes this switch throw NullPointerException.
        switch (this.blockingMode) {
        case ALL:
            result = true;
            break;
        case OFF:
            result = false;
            break;
        // For example, isKnown false and isMobile true gives true here, but false under
        // ONLY_KNOWN.
        case KNOWN_AND_MOBILE:
            result = isKnown || isMobile;
            break;
        case ONLY_KNOWN:
            result = isKnown;
            break;
        case ONLY_MOBILE:
            result = isMobile;
            break;
        // None of the five constants reaches this branch; it yields false.
        default:
            result = false;
            break;
        }
        return result;
    }

    /**
     * Only the call and message flags count here; disableSync plays no part.
     */
    public final boolean blocksCallOrSms() {
        return blocksCalls() || blocksSms();
    }

    public final boolean blocksCalls() {
        return this.blockFlags.getBlockCalls();
    }

    public final boolean blocksSms() {
        return this.blockFlags.getBlockMessages();
    }

    public final boolean disablesSync() {
        return this.blockFlags.getDisableSync();
    }

    @Override
    public final int hashCode() {
        // Derived from id only, which keeps it consistent with equals.
        return Long.valueOf(id).hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        // Profiles match on id alone, so a HashSet holds at most one profile per id.
        return o != null
                && o instanceof Profile
                && ((Profile) o).id == this.id;
    }

    /**
     * Returns the profile name.
     */
    @Override
    public final String toString() {
        return this.name;
    }
}
