package com.oblatia.rp1.core.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Calendar;

/**
 * The model class of the clock graphic.
 */
public class Knob implements Parcelable, Serializable {

  /**
   * Rebuilds a knob from the two longs written by writeToParcel; the angles are derived again from
   * those times.
   */
  public static final Parcelable.Creator CREATOR = new KnobCreator();

  private long startTime;
  private long endTime;

  private float startAngle;
  private float endAngle;

  private Calendar endCalendar = Calendar.getInstance();
  private Calendar startCalendar = Calendar.getInstance();

  /**
   * Shared by every Knob without locking, so timeToAngle must only be called from one thread at a
   * time.
   */
  private static Calendar scratchCalendar = Calendar.getInstance();

  /**
   * Creates a knob with a default time.
   */
  public Knob() {
    reset();
  }

  public Knob(Parcel in) {
    // Java evaluates arguments left to right, so start is read before end, matching the order in
    // writeToParcel.
    setTimes(in.readLong(), in.readLong());
  }

  public final void reset() {
    long now = System.currentTimeMillis();
    // The default span is 90 minutes: 60000 ms * 90 = 5,400,000 ms after now.
    setTimes(now, now + 60000 * 90);
  }

  public final void setTimes(long start, long end) {
    startTime = start;
    endTime = end;

    startCalendar.setTimeInMillis(start);
    endCalendar.setTimeInMillis(end);

    // Angles come from the 12-hour clock, so two times 12 hours apart get the same angle.
    startAngle = timeToAngle(startTime);
    endAngle = timeToAngle(endTime);
  }

  /**
   * Checks whether there is a span selected or just current
   * time (both times at the same angle).
   *
   * @return true, if there is a span provided,
   *         false, if start and end are at the same angle
   */
  public final boolean hasSpan() {
    return startAngle != endAngle;
  }

  public final long getStartTime() {
    return startTime;
  }

  public final long getEndTime() {
    return endTime;
  }

  /**
   * Only the angle changes here; start and end times stay as they were until recalculate() runs.
   */
  public final void setEndAngle(float endAngle) {
    this.endAngle = endAngle;
  }

  /**
   * Sets new time based on current angles.
   */
  public final void recalculate() {

    long now = System.currentTimeMillis();

    /*
      The angles are measured from 3 o'clock, but the dial starts at 12 o'clock,
      so 90 degrees are added and modulo ensures that we are between 0 and 360.
      Each 30 degrees increase the hour by 1.
     */
    float angle = (startAngle + 90) % 360;
    // Example: startAngle 45 gives angle 135, so hour 135/30 = 4 and minutes 270 % 60 = 30, which
    // is 4:30.
    int hour = (int) (angle/30f);

    /*
    One degree corresponds to two minutes, so the minute within the hour
    is obtained by multiplying by 2 and applying modulo 60.
     */
    int minutes = (int) ((angle*2f)%60);

    // Calendar.HOUR keeps the current AM/PM half of today, and seconds and milliseconds keep their
    // current values.
    Calendar start = Calendar.getInstance();
    start.set(Calendar.HOUR, hour);
    start.set(Calendar.MINUTE, minutes);

    angle = (endAngle + 90) % 360;
    hour = (int) (angle/30f);
    minutes = (int) ((angle*2f)%60);

    Calendar end = Calendar.getInstance();
    end.set(Calendar.HOUR, hour);
    end.set(Calendar.MINUTE, minutes);

    /*
     We don't want to decrease the day, so if start time would
     already have been in the past, increase by half of the day.

     Exception: If the start time is within 5 minutes of now (or of
                now plus half a day), the user most likely wants the
                alarm to start now, so half of the day is not added.
     */
    startTime = start.getTimeInMillis();
    if (start.getTimeInMillis() < now && !isNearAlarmTime()) {
      // Start and end move together, so the span stays the same and both keep their positions on
      // the dial.
      start.add(Calendar.HOUR_OF_DAY, 12);
      end.add(Calendar.HOUR_OF_DAY, 12);
    }

    // if end is before start, we want to set to half of day as well
    if (end.before(start)) {
      // The end then falls within the 12 hours after the start.
      end.add(Calendar.HOUR_OF_DAY, 12);
    }

    // The angles are left as given and are not re-derived from the new times.
    startCalendar = start;
    endCalendar = end;

    startTime = startCalendar.getTimeInMillis();
    endTime = endCalendar.getTimeInMillis();

  }

  /**
   * Checks if the start time is within 5 minutes of the
   * current time or of the time half a day before it.
   *
   * @return true, iff the start time is within 5 minutes of now or of now plus half a day
   */
  public final boolean isNearAlarmTime() {
    long now = System.currentTimeMillis();
    // 5 minutes is 300,000 ms and 12 hours is 43,200,000 ms; both products fit in an int.
    return Math.abs(startTime - now) < 5 * 60 * 1000
        || Math.abs(startTime - now - 12 * 60 * 60 * 1000) < 5 * 60 * 1000;
  }

  /**
   * Checks, if the selected blocking time has pretty much the
   * length of point. This is the case, if angular distance of
   * the knob positions is less than 2.5 degree.
   *
   * @return true, if the selection has pretty much no length,
   *         false, otherwise
   */
  public final boolean isPointLike() {
    // One degree is two minutes, so 2.5 degrees is 5 minutes.
    return angularDistance(startAngle, endAngle) < 2.5f;
  }

  private static float angularDistance(float a, float b) {
    // Example: a = 350, b = 10 gives 340, which is folded to 20, the shorter way round the dial.
    float dist = Math.abs(a - b) % 360;
    return dist > 180 ? 360 - dist : dist;
  }

  public static float timeToAngle(long time) {
    scratchCalendar.setTimeInMillis(time);
    // HOUR is 0 to 11 and MINUTE/2 uses integer division. For example, 4:30 and 4:31 both give
    // (360 + 135 - 90) % 360 = 45, and 12:00 gives 270.
    return (360 + (scratchCalendar.get(Calendar.HOUR)*30 + scratchCalendar.get(Calendar.MINUTE)/2) - 90) % 360;
  }

  public final float getStartAngle()
  {
    return startAngle;
  }

  public final float getEndAngle() {
    return endAngle;
  }

  /**
   * If the start time is near the current time, the knob is moved to start now.
   * The end time is kept, unless the span is shorter than 5 minutes; then it
   * ends 5 minutes from now.
   *
   * @return true, if the start time was near the current time and the knob was adjusted.
   */
  public final boolean extendIfActive() {
    if (isNearAlarmTime()) {
      long now = System.currentTimeMillis();
      // A span under 5 minutes ends 5 minutes from now. Otherwise the old end is kept, so the span
      // changes by however far the start moved.
      this.setTimes(now, endTime - startTime < 5 * 60 * 1000 ? now + 5 * 60 * 1000 : endTime);
      return true;
    }
    return false;
  }

  /**
   * Updates the startAngle of this knob and adapts the end angle if applicable.
   *
   * If the start is moved slightly forward while the span is shorter than
   * 15 minutes, the end angle is placed 7.5 degrees after the new start.
   * If the new start is close to the current time, it snaps to the current time.
   *
   * @param angle the new start angle
   * @return true, if the start angle snapped to the current time
   */
  public final boolean moveStartAngle(float angle) {
    AppLog.verbose("Knob", "moveStartAngle " + angle);

    // 22.5 degrees is 45 minutes and 7.5 degrees is 15 minutes. The 360 term covers a move across
    // 0, for example from 350 to 5.
    if ((angle - startAngle < 22.5f && angle - startAngle > 0
        || 360 + angle - startAngle < 22.5f)
          && this.endTime - this.startTime < 15 * 60 * 1000) {
      endAngle = angle + 7.5f;
    }

    long now = System.currentTimeMillis();
    float nowAngle = timeToAngle(now);

    // Within 2.5 degrees, that is 5 minutes of the current time.
    boolean nearAlarm = angularDistance(angle, nowAngle) < 2.5f;

    // 0.25 degrees is half a minute past the current time.
    this.startAngle = nearAlarm ? nowAngle + 0.25f : angle;

    AppLog.verbose("Knob", "moveStartAngle startAngle: " + startAngle);

    recalculate();

    return nearAlarm;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeLong(startTime);
    out.writeLong(endTime);
  }

  public final void snapEnd() {
    // make sure we are not getting something that is empty
    if (isPointLike()) {
      // Keeps a span of at least 2.5 degrees, which is 5 minutes.
      endAngle = startAngle + 2.5f;
    }
    recalculate();
  }
}
