/*
 * Time window in which a profile runs, with flags for whether it is active, recurring or weekly
 * and whether ringer and vibration stay on. The one-argument constructor fills in defaults. Only
 * the id and the title can change after construction; every other field is fixed.
 */
package com.oblatia.rp1.core.calendar;

public class ProfileSchedule {

    private long id;
    private boolean active;
    private boolean recurring;
    private boolean weekly;
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    private boolean ringerOn;
    private boolean vibrateOn;
    private String title;

    ProfileSchedule(long id) {
        // The defaults are active, one-off, not weekly, from 00:00 to 23:59 (the whole day),
        // ringer and vibration on, and no title.
        this(id, true, false, false, 0, 0, 23, 59, true, true, null);
    }

    /**
     * Values are stored as given, and nothing here checks that hours fall in 0–23 or minutes in
     * 0–59.
     */
    ProfileSchedule(long id, boolean active, boolean recurring, boolean weekly, int startHour, int startMinute, int endHour, int endMinute, boolean ringerOn, boolean vibrateOn, String title) {
        this.id = id;
        this.active = active;
        this.recurring = recurring;
        this.weekly = weekly;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
        this.ringerOn = ringerOn;
        this.vibrateOn = vibrateOn;
        this.title = title;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isRecurring() {
        return recurring;
    }

    /**
     * Returns this so the title can be chained onto construction, e.g. new
     * ProfileSchedule(id).setTitle(name).
     */
    public ProfileSchedule setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public boolean isWeekly() {
        return weekly;
    }

    public boolean isRingerOn() {
        return ringerOn;
    }

    public boolean isVibrateOn() {
        return vibrateOn;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }
}
