/*
 * Draws a circular time-range picker and turns touches into a start and end angle held by the Knob
 * object, which is also queried for the matching times. A HandleState value drives both drawing
 * and touch handling: setState cancels every running animation, then starts the blink, the
 * first-run sweep or the label updates that suit the new state. The size-dependent values, the
 * dial centre and the external time TextViews are set only in onGlobalLayout, which runs once
 * after the first layout, so drawing and hit tests rely on it having run. Taps on the centre
 * button report the chosen range through SchedulingCallback, and restoreState rebuilds the knob
 * from a saved schedule.
 */
package com.oblatia.rp1.view.main;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.schedule.ScheduledProfile;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.Knob;
import com.oblatia.rp1.core.util.font.FontManager;
import com.oblatia.rp1.core.util.font.FontStyle;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class KnobView extends View implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Current interaction stage, read by onDraw, onTouchEvent, updateLabels and onGlobalLayout;
     * within this class it is assigned only in setState, which keeps the animations in step with
     * it.
     */
    HandleState state = HandleState.None;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView durationView;
    private TextView timeframeView;
    private Paint tickPaint;
    private Paint fillPaint;
    private Paint handlePaint;
    private Paint labelPaint;
    private Paint ticksPaint;
    private float handleRadius;
    private float innerRadius;
    private float textOffset;
    private String nowLabel;
    private String startLabel;
    private String cancelLabel;
    private String scheduleLabel;
    private String minutesLabel;
    private String hoursLabel;
    private Typeface typeface;
    /**
     * Divisor used by dpToPx; this default is replaced from the device_factor integer resource in
     * initViews.
     */
    private float deviceFactor = 100;
    private float radius; // main circle, knob boundaries
    private float knobHandleRadius; // handle outer ring radius
    private int centerX;
    private int centerY;
    private Paint minuteHandPaint;
    private float minuteHandLength;
    private float hourHandLength;
    private Paint dashedPaint;
    private Paint textPaint;
    private DateFormat timeFormat;
    AppPreferences scheduleRepository;
    private Vibrator vibrator;
    /**
     * Vibration length in milliseconds for each snapped angle step while a handle is dragged.
     */
    private int vibrateDuration = 7;
    /**
     * Finger position relative to the grabbed handle's centre. It is set on ACTION_DOWN and
     * subtracted on each ACTION_MOVE, so the handle keeps that offset instead of jumping under the
     * finger.
     */
    private PointF touchOffset;
    Knob knob = new Knob();
    /**
     * Result of the last moveStartAngle call; when true, that drag step of the start handle does
     * not vibrate.
     */
    private boolean limitReached = false;
    private ValueAnimator.AnimatorUpdateListener animationListener;
    /**
     * Square that bounds the filled sector; its radius is larger than the view's half-diagonal, so
     * the sector reaches every corner.
     */
    private RectF arcBounds;
    private SchedulingCallback listener;
    /**
     * These animators are kept so that stopBlinkAnimations can cancel them. The start helpers
     * create one only when the field is null, and cancelling sets the field back to null.
     */
    private ObjectAnimator handleMovementAnimator;
    private ObjectAnimator handleBlinkAnimator;
    private ObjectAnimator blinkButtonAnimator;
    /**
     * Reused by onDraw for the dashed line, so no Path is allocated on each frame.
     */
    private Path path = new Path();

    /**
     * Every constructor runs initViews; sizes are only filled in later by onGlobalLayout.
     */
    public KnobView(Context context) {
        super(context);
        initViews(context);
    }

    public KnobView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public KnobView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Every call first cancels and clears all three animators, so the movement animator is rebuilt
     * each time AnimatingHandle is entered, and any blink stops when its state is left. A null
     * state is treated as None. The closing invalidate makes the next frame show the new stage.
     */
    void setState(HandleState state) {
        AppLog.verbose("KnobView", "setState " + state);
        if(state == null) {
            state = HandleState.None;
        }
        this.state = state;

        stopBlinkAnimations();
        switch(state) {
            case None:
                knob.reset();
                break;
            case Untouched:
                knob.reset();
                startHandleBlinkAnimation();
                updateLabels();
                break;
            case MovingStart: // picking start time
            case MovingEnd: // picking end time
                // The external time views exist only once onGlobalLayout has run; endTimeView is
                // assumed to be found whenever startTimeView is.
                if(startTimeView != null) {
                    startTimeView.setVisibility(View.VISIBLE);
                    endTimeView.setVisibility(View.VISIBLE);
                }
                updateLabels();
                break;
            case Moved: // end stage of manual time picking
                hideLabels();
                startButtonBlinkAnimation();
                break;
            case AnimatingHandle: // animating for first time screen
                hideLabels();
                AppLog.verbose("KnobView", "startHandleMovementAnimation handleMovementAnimator: " + handleMovementAnimator);
                if (handleMovementAnimator == null) {
                    float start = knob.getStartAngle();
                    // Collapses the range to zero width, so the sweep starts from a single line.
                    knob.setEndAngle(start);
                    // Animates through the public setter setAnimHandlePosition, which
                    // ObjectAnimator finds by this property name. Values run from the start angle
                    // to 405 past it, one full turn plus 45 degrees; renaming the setter breaks
                    // the animation.
                    handleMovementAnimator = ObjectAnimator.ofInt(this, "animHandlePosition", (int) start, (int) (start + 405));
                    handleMovementAnimator.setDuration(3240);
                    handleMovementAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    handleMovementAnimator.addUpdateListener(animationListener);
                    handleMovementAnimator.addListener(new KnobAnimationEndListener(this));
                    AppLog.debug("KnobView", "startHandleMovementAnimation is view shown: " + isShown());
                    // When the view is not shown yet, the overridden getVisibility starts this
                    // prepared animator later.
                    if (isShown()) { // in case view init and visibility call occurs later
                        AppLog.debug("KnobView", "startHandleMovementAnimation start animation now");
                        handleMovementAnimator.start();
                    }
                }
                break;
            case Scheduled: // after new time range confirmed
                hideLabels();
                updateLabels();
                break;
            default:
                break;
        }

        invalidate();
    }

    /**
     * Clock arc, knob handle, background.
     */
    public void onDraw(final Canvas c) {
        c.drawColor(0xAAAAAA);

        // range arc values
        float startAngle = knob.getStartAngle();
        float endAngle = knob.getEndAngle();
        // Clockwise sweep from start to end, brought into 0..360: start 300 and end 30 give -270,
        // then 90 % 360 = 90.
        float arc = endAngle - startAngle;
        arc = (arc + 360) % 360;
        // Longer than any radius inside the view, so the radial lines always reach the edge.
        float maxLineSize = Math.max(getWidth(), getHeight());

        // start line and knob circle
        c.save();
        {
            // After this rotation the start angle lies along the positive x axis, so the next
            // shapes are drawn as if at angle zero.
            c.rotate(startAngle, centerX, centerY);
            c.drawLine(centerX, centerY, maxLineSize, centerY, tickPaint);
            c.drawCircle(centerX, centerY, radius, ticksPaint);

            // fill range arc
            c.rotate(arc, centerX, centerY);
            {
                c.drawLine(centerX, centerY, maxLineSize, centerY, tickPaint);
            }
            // The second rotation leaves the x axis on the end angle. Sweeping from there by the
            // complement of the range, back round to the start, paints a centred wedge over
            // everything outside the range and leaves the chosen range unfilled. An arc of 90
            // gives a sweep of 270; an arc of 0 gives 0, so nothing is filled.
            float outlineAngle = (360 - arc) % 360;
            c.drawArc(arcBounds, 0, outlineAngle, true, fillPaint);
        }
        c.restore();

        // knob start button painting
        if(state == HandleState.Moved || state == HandleState.Scheduled) { // button
            // The centre button is a ring: the inner fill circle covers all of the handlePaint
            // disc except its outer band, whose alpha the button blink animates.
            c.drawCircle(centerX, centerY, handleRadius, handlePaint);
            c.drawCircle(centerX, centerY, innerRadius, fillPaint);

            String label;
            if(state == HandleState.Scheduled) {
                label = cancelLabel;
            } else{
                // In Moved the label says start when the range begins near the alarm time, and
                // schedule otherwise.
                label = knob.isNearAlarmTime() ? startLabel : scheduleLabel;
            }
            // The text size is worked out again on each frame from the current view size.
            labelPaint.setTextSize(dpToPx(8));
            c.drawText(label, centerX, centerY + textOffset, labelPaint);
        }


        // hour marks
        if(state == HandleState.MovingEnd || state == HandleState.MovingStart) {
            final int stepsCount = 12; // each interval
            c.save();
            {
                for (int i = 0; i < stepsCount; i++) {
                    // Twelve hour dots, 30 degrees apart. The rotation comes before each dot, so
                    // the first lands at 30 and the last at 360, which is 0.
                    c.rotate(360 / stepsCount, centerX, centerY);
                    c.drawCircle(centerX + radius, centerY, 1, ticksPaint);
                }
            }
            c.restore();

            // dashed line and hand at the current time
            long now = System.currentTimeMillis();
            c.save();
            {
                final int minutes = 720; // 12 hours
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(now);
                int current = calendar.get(Calendar.MINUTE);
                int hours = calendar.get(Calendar.HOUR);
                current = (current + (hours * 60));
                // Minutes since the last twelve-hour mark (Calendar.HOUR runs 0 to 11), mapped
                // onto the dial and shifted by -90 so that zero points to 12 o'clock. At 3:30 that
                // is 210 minutes, 105 degrees, a rotation of 15.
                c.rotate(((float) current / minutes * 360) - 90, centerX, centerY);

                path.reset();
                path.moveTo((float) (centerX), (float) (centerY));
                path.lineTo(centerX + Math.max(getWidth(), getHeight()), (float) (centerY));
                // Dashed line from the centre to beyond the view edge at the current time.
                c.drawPath(path, dashedPaint);

                c.drawLine(centerX, centerY, centerX + minuteHandLength, centerY, minuteHandPaint);
            }
            c.restore();

            c.save();
            {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(now);
                int minute = calendar.get(Calendar.MINUTE);
                float min60 = (float) 360 / 60;
                // This line follows the minute of the hour at 6 degrees per minute, again shifted
                // by -90; minute 30 gives 90, pointing straight down.
                float offsetAngle = ((minute * min60) - 90) % 360;
                c.rotate(offsetAngle, centerX, centerY);
                c.drawLine(centerX, centerY, centerX + hourHandLength, centerY, tickPaint);
            }
            c.restore();
        }

        if(state != HandleState.Scheduled) {
            // Handles are hidden once a range is scheduled. The end handle gets its outer ring
            // except while the start handle is being dragged. The start handle is hidden in
            // Untouched, and only while it is being dragged is it ringed and drawn with textPaint.
            drawHandle(c, knob.getEndAngle(), state == HandleState.MovingStart ? false : true, textPaint);
            if(state != HandleState.Untouched) {
                Paint paint = state == HandleState.MovingStart ? textPaint : ticksPaint;
                drawHandle(c, knob.getStartAngle(), state == HandleState.MovingStart ? true : false, paint);
            }
        }
    }

    /**
     * Positioning handles in appropriate angle.
     */
    private void drawHandle(Canvas c, float angle, boolean outerRing, Paint paint) {
        c.save();
        {
            c.rotate(angle, centerX, centerY);
            // A dot of radius 4 on the dial at the given angle; the optional ring uses
            // knobHandleRadius, the same radius onTouchEvent uses to grab a handle.
            c.drawCircle(centerX + radius, centerY, 4, paint);

            // handle outer ring
            if(outerRing) {
                c.drawCircle(centerX + radius, centerY, knobHandleRadius, paint);
            }
        }
        c.restore();
    }

    /**
     * Setup shared by the constructors: creates the paints and loads the strings, but leaves every
     * size-dependent value to onGlobalLayout, which is registered below.
     */
    private void initViews(Context context) {
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        scheduleRepository = new AppPreferences();
        typeface = FontManager.getTypeface(FontStyle.Regular);

        deviceFactor = getResources().getInteger(R.integer.device_factor);
        animationListener = new KnobAnimationUpdateListener(this);

        fillPaint = new Paint();
        fillPaint.setColor(getResources().getColor(R.color.white));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(false);
        // The derived paints copy fillPaint, so they inherit its FILL style and anti-alias setting
        // before their own changes are applied.
        tickPaint = new Paint(fillPaint);
        tickPaint.setColor(getResources().getColor(R.color.grey_light2));
        tickPaint.setAntiAlias(true);
        minuteHandPaint = new Paint(tickPaint);
        minuteHandPaint.setColor(getResources().getColor(R.color.grey_dark));
        handlePaint = new Paint(fillPaint);
        handlePaint.setColor(getResources().getColor(R.color.knob_angle));

        dashedPaint = new Paint();
        dashedPaint.setColor(0x80808080);
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setAntiAlias(true);
        // Dashes and gaps of 20 pixels each, starting with no phase.
        DashPathEffect dashPath = new DashPathEffect(new float[]{20, 20}, 0);
        dashedPaint.setPathEffect(dashPath);

        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.knob_angle));
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(typeface);
        textPaint.setAntiAlias(true);
        labelPaint = new Paint(textPaint);
        labelPaint.setStyle(Paint.Style.FILL);

        ticksPaint = new Paint();
        ticksPaint.setColor(getResources().getColor(R.color.grey_dark));
        ticksPaint.setStyle(Paint.Style.STROKE);
        ticksPaint.setAntiAlias(true);
        // Partial alpha, 160 of 255, for the dial outline, hour dots and inactive handle.
        ticksPaint.setAlpha(160);

        hoursLabel = getResources().getString(R.string.knob_hours);
        minutesLabel = getResources().getString(R.string.knob_minutes);
        nowLabel = getResources().getString(R.string.knob_label_now);
        startLabel =getResources().getString(R.string.knob_label_start);
        cancelLabel = getResources().getString(R.string.knob_label_cancel);
        scheduleLabel = getResources().getString(R.string.knob_label_schedule);
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

        // Sizes and the external TextViews can only be resolved once layout has given the view a
        // width and a height.
        getViewTreeObserver().addOnGlobalLayoutListener(this);

        knob.reset();
        setState(HandleState.None);
    }

    /**
     * Restores knob state from the scheduled profile or the saved preferences.
     */
    public final void restoreState() {
        // Going through None first cancels the animations and resets the knob before the saved
        // data is applied.
        setState(HandleState.None);
        long now = System.currentTimeMillis();

        ScheduledProfile scheduledProfile = ProfileProvider.getScheduledProfile();
        // A saved schedule counts only if it belongs to the currently selected profile; otherwise
        // the first-run or default path is taken.
        if(scheduledProfile != null && scheduledProfile.profileId == ProfileProvider.getInstance().getSelectedProfile().getId()) {
            AppLog.debug("KnobView", "knob handle init: found scheduled p");
            // A schedule whose end has passed is discarded and the knob is reset.
            if(scheduledProfile.endTime >= now) {
                knob.setTimes(scheduledProfile.startTime, scheduledProfile.endTime);
                setState(HandleState.Scheduled);
            } else { // outdated alarm
                knob.reset();
                ProfileProvider.clearScheduledProfile();
                setState(HandleState.Moved);
            }
        } else {
            if (!scheduleRepository.hasHandleMovementShown()) { // first view after install
                setState(HandleState.AnimatingHandle);
            } else {
                knob.hasSpan();
                setState(HandleState.Moved);
            }
        }
        updateLabels();
    }

    /**
     * Updates screen state.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are always reported as consumed, including during the first-run sweep, when they
        // are otherwise ignored.
        boolean handled = true;
        if (state != HandleState.AnimatingHandle) {
            final int action = event.getAction();
            final int x = (int) event.getX();
            final int y = (int) event.getY();

            switch (action) {
                case MotionEvent.ACTION_DOWN: // touch start
                    // A tap inside the centre button's radius.
                    if (isTouching(x, y, new PointF(centerX, centerY), handleRadius)) {
                        // listener must already be set through setListener, because it is used
                        // here without a null check.
                        if (state == HandleState.Scheduled) {
                            listener.onUpdate();
                            setState(HandleState.Moved);
                        } else if (state == HandleState.Moved) {
                            final long timeStart = knob.getStartTime();
                            final long timeEnd = knob.getEndTime();

                            // When the range starts near the alarm time, it is handed over with
                            // onRangeAdded and the state stays Moved. Otherwise it is scheduled
                            // and the button switches to its cancel label.
                            if (knob.isNearAlarmTime()) {
                                stopBlinkAnimations();
                                listener.onRangeAdded(timeStart, timeEnd);
                            } else {
                                listener.onRangeScheduled(timeStart, timeEnd);
                                setState(HandleState.Scheduled);
                            }
                        }
                    } else {
                        if(state != HandleState.Scheduled) {
                            // The end handle is tested first, so where both grab circles overlap
                            // the end handle wins. No handle can be grabbed while Scheduled.
                            if (isTouching(x, y, getEndPoint(), knobHandleRadius)) {
                                setState(HandleState.MovingEnd);
                                PointF end = getEndPoint();
                                touchOffset = new PointF(x - end.x, y - end.y);
                            } else if (isTouching(x, y, getStartPoint(), knobHandleRadius)) {
                                setState(HandleState.MovingStart);
                                PointF start = getStartPoint();
                                touchOffset = new PointF(x - start.x, y - start.y);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(state == HandleState.MovingEnd) {
                        // Subtracting the grab offset gives the handle centre that the finger is
                        // steering.
                        int calcX = (int) (x - touchOffset.x);
                        int calcY = (int) (y - touchOffset.y);
                        float angle = angleAt(calcX, calcY);
                        // angleAt snaps to 2.5 degree steps, so this branch runs, and vibrates,
                        // once per step rather than once per touch sample.
                        if (knob.getEndAngle() != angle) {
                            knob.setEndAngle(angle);
                            knob.recalculate();
                            updateLabels();
                            vibrator.vibrate(vibrateDuration);
                        }
                    }
                    else if (state == HandleState.MovingStart) {
                        int calcX = (int) (x - touchOffset.x);
                        int calcY = (int) (y - touchOffset.y);
                        float angle = angleAt(calcX, calcY);
                        if (knob.getStartAngle() != angle) {
                            // The value returned by moveStartAngle decides whether this step
                            // vibrates.
                            limitReached = knob.moveStartAngle(angle);
                            updateLabels();
                            if (!limitReached) { // vibrate when limit not reached
                                vibrator.vibrate(vibrateDuration);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP: // touch end, recalculate times
                    if (state == HandleState.MovingEnd || state == HandleState.MovingStart) {
                        // On release the knob recalculates, and a range that has collapsed to a
                        // point goes through snapEnd before the labels are refreshed.
                        knob.recalculate();
                        if (knob.isPointLike()) {
                            knob.snapEnd();
                            updateLabels();
                        }
                        setState(HandleState.Moved);
                    }
                    break;
            }

            // Redraws after every event except during the sweep, even when nothing changed.
            invalidate();
        }

        return handled;
    }

    /**
     * Update top times labels state.
     */
    final void updateLabels() {
        // Does nothing until onGlobalLayout has found the TextViews.
        if(startTimeView != null && durationView != null) {
            String startFormat = timeFormat.format(new Date(knob.getStartTime()));
            startTimeView.setText(startFormat);

            if(state == HandleState.Untouched) {
                endTimeView.setText(null);
                timeframeView.setText(null);
                durationView.setText(null);
            } else {
                // Duration in whole seconds, split into hours and the minutes left over. 5400 s
                // gives 1 hour and 30 minutes, shown as the hours label followed by 30 and the
                // minutes label; 300 s gives 05 with no hours part.
                final long diff = (knob.getEndTime() - knob.getStartTime()) / 1000;
                final long minutes = diff / 60 % 60;
                final long hours = diff / 3600;
                String hh = "";
                if(hours != 0) {
                    hh = hours + " " + hoursLabel + " ";
                }
                String durationString = String.format("%s%02d %s",
                        hh, minutes, minutesLabel);
                durationView.setText(durationString);

                String endFormat = timeFormat.format(new Date(knob.getEndTime()));
                endTimeView.setText(endFormat);

                // The timeframe text shows the now label in place of the start time when the range
                // begins near the alarm time.
                startFormat = knob.isNearAlarmTime() ? nowLabel: startFormat;
                String hoursString = String.format("%s - %s",
                        startFormat,
                        endFormat);
                timeframeView.setText(hoursString);

                // In Moved, only the duration and the combined timeframe stay filled in.
                if(state == HandleState.Moved) {
                    endTimeView.setText(null);
                    startTimeView.setText(null);
                }
            }
        }
    }

    /**
     * Return a point on the circle which is a range border
     *
     * @param angle          one of the range borders
     */
    private PointF pointOnCircle(float angle, float circleDiameter) {
        // Angle 0 lies to the right of the centre, and angles grow clockwise because screen y
        // grows downward: 90 gives (centerX, centerY + circleDiameter). Each product is cast to
        // int before the centre is added, so the offset is truncated toward zero to whole pixels.
        double radians = Math.toRadians(angle);
        double cos = Math.cos(radians);
        double sine = Math.sin(radians);
        float x = (int) (cos * circleDiameter) + centerX;
        float y = (int) (sine * circleDiameter) + centerY;
        return new PointF(x, y);
    }

    /**
     * Screen positions of the start and end handles on the dial circle, used for hit testing.
     */
    private PointF getStartPoint() {
        float angle = knob.getStartAngle();
        PointF start = pointOnCircle(angle, radius);
        return start;
    }

    private PointF getEndPoint() {
        float angle = knob.getEndAngle();
        PointF end = pointOnCircle(angle, radius);
        return end;
    }

    /**
     * @param circle   circle center
     * @param distance circle radius
     * @return true if distance between point x, y and circle center is less than radius
     */
    private static boolean isTouching(int x, int y, PointF circle, float distance) {
        // Compares squared distances to avoid a square root; a point exactly on the edge does not
        // count as a touch.
        float dist_sq = (x - circle.x) * (x - circle.x) + (y - circle.y) * (y - circle.y);
        return dist_sq < distance * distance;
    }

    /**
     * Angle of the point x, y around the knob center, rounded to the nearest 2.5 value.
     *
     * @param x         point x coordinate
     * @param y         point y coordinate
     * @return positive float value of angle
     */
    private float angleAt(int x, int y) {
        // atan2 yields -180..180 in the same clockwise screen convention as pointOnCircle, and
        // adding 360 makes the value positive before rounding. A point straight below the centre
        // gives 90, then 450, which stays 450 and becomes 90 after the modulo. An angle of 1.3
        // gives 361.3, which is 144.52 steps, rounded to 145, so 362.5, then 2.5.
        double atan2 = Math.atan2(y - centerY, x - centerX);
        double degrees = 360 + Math.toDegrees(atan2);
        double fixTap = 2.5;
        return (float) ((Math.round(degrees / fixTap) * fixTap) % 360);
    }

    private float dpToPx(float dp) {
        // Scales with the smaller of the width and the height less 50, so results only mean
        // something after layout. With width 400, height 600, factor 100 and 10 dp: roughScale is
        // 400, which gives 40.
        int roughScale = Math.min(getWidth(), getHeight() - 50);
        float scaled = (roughScale * dp * 100 / deviceFactor) / 100;
        return scaled;
    }

    /**
     * Setter found by name by the movement animator through the property animHandlePosition; each
     * animated value is passed to the knob.
     */
    public void setAnimHandlePosition(final int rangeStart) {
        knob.timeToAngle(rangeStart);
    }

    /**
     * Target of the startButtonPaint animator; sets the alpha of the centre button ring.
     */
    public void setStartButtonPaint(int alpha) {
        handlePaint.setAlpha(alpha);
    }

    /**
     * Target of the handlePaint animator; the alpha goes to textPaint, which draws the end handle
     * and the dragged start handle.
     */
    public void setHandlePaint(int alpha) {
        textPaint.setAlpha(alpha);
    }

    /**
     * Restarts the handle movement animation once the view is visible.
     */
    @Override
    public int getVisibility() {
        // Any visibility query made while the view is VISIBLE starts the movement animator if it
        // exists and is idle. This covers a setState call that came before the view was shown.
        int viewVisibility = super.getVisibility();
        if(viewVisibility == View.VISIBLE && handleMovementAnimator != null && !handleMovementAnimator.isRunning()) {
            handleMovementAnimator.start();
        }
        return viewVisibility;
    }

    private void startButtonBlinkAnimation() {
        AppLog.verbose("KnobView", "startButtonBlinkAnimation buttonAnimator: " + blinkButtonAnimator);
        if(blinkButtonAnimator == null) {
            // Alpha swings from 50 to 255 and back every 1.5 s with no end, until
            // stopBlinkAnimations cancels it. The null check prevents a second animator when the
            // method is called again.
            blinkButtonAnimator = ObjectAnimator.ofInt(this, "startButtonPaint", 50, 255);
            blinkButtonAnimator.setDuration(1500);
            blinkButtonAnimator.setRepeatCount(ValueAnimator.INFINITE);
            blinkButtonAnimator.setRepeatMode(ValueAnimator.REVERSE);
            blinkButtonAnimator.addUpdateListener(animationListener);
            blinkButtonAnimator.start();
        }
    }

    private void startHandleBlinkAnimation() {
        AppLog.verbose("KnobView", "startHandleBlinkAnimation handleAnimator: " + handleBlinkAnimator);
        if(handleBlinkAnimator == null) {
            // Same pattern for the handle, driving setHandlePaint.
            handleBlinkAnimator = ObjectAnimator.ofInt(this, "handlePaint", 50, 255);
            handleBlinkAnimator.setDuration(1500);
            handleBlinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
            handleBlinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
            handleBlinkAnimator.addUpdateListener(animationListener);
            handleBlinkAnimator.start();
        }
    }

    /**
     * Hides only the start and end views; duration and timeframe keep their text and visibility.
     */
    private void hideLabels() {
        if(startTimeView != null) {
            startTimeView.setVisibility(View.INVISIBLE);
            endTimeView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onGlobalLayout() {
        // Runs once: sets everything that depends on the measured size, then unregisters itself at
        // the end.
        AppLog.verbose("KnobView", "onGlobalLayout");
        // The time TextViews are looked up in the whole window, so they must exist in that
        // hierarchy with these ids.
        View container = getRootView();
        FontManager.applyDefaultFont(container);

        startTimeView = (TextView) container.findViewById(R.id.drawer_main_starttime);
        endTimeView = (TextView) container.findViewById(R.id.drawer_main_endtime);
        durationView = (TextView) container.findViewById(R.id.drawer_main_duration);
        timeframeView = (TextView) container.findViewById(R.id.drawer_main_timeframe);

        startTimeView.setPadding(0, (int) dpToPx(10), 0, (int) dpToPx(5));

        // clock data
        centerX = getWidth() / 2;
        // The dial centre sits dpToPx(5) below the geometric centre of the view.
        centerY = getHeight() / 2 + (int) dpToPx(5);
        float centerXf = getWidth() / 2;
        float centerYf = getHeight() / 2;
        // 1.2 times the half-diagonal: a 400 by 600 view gives sqrt(200² + 300²) ≈ 360.6, so about
        // 432.7.
        float innerCircleRadius = (float) (Math.sqrt(centerXf * centerXf + centerYf * centerYf) * 1.2);
        arcBounds = new RectF(centerX - innerCircleRadius, centerY - innerCircleRadius,
                centerX + innerCircleRadius, centerY + innerCircleRadius
        );

        String startFormat = timeFormat.format(new Date(knob.getStartTime()));
        startTimeView.setText(startFormat);

        tickPaint.setStrokeWidth(dpToPx(1)); // long range arc line
        radius = dpToPx(35);
        knobHandleRadius = dpToPx(7.5f);
        // hours notches, angle line
        textPaint.setStrokeWidth(dpToPx(1.2f));
        textPaint.setStyle(Paint.Style.STROKE);
        ticksPaint.setStrokeWidth(dpToPx(1.2f));
        ticksPaint.setStyle(Paint.Style.STROKE);

        // label
        handleRadius = dpToPx(20);
        innerRadius = dpToPx(17);
        labelPaint.setTextSize(dpToPx(10));
        Rect textBounds = new Rect();
        int startIndex = 0;
        int endIndex = 0;
        // Measures one or two characters of startLabel, picked by its length, and halves their
        // height. onDraw adds this to the centre as the baseline, so the label sits roughly in the
        // middle of the button.
        switch (startLabel.length()) {
            case 1:
                startIndex = 0;
                endIndex = 1;
                break;
            case 2:
            case 3:
                startIndex = 0;
                endIndex = 2;
                break;
            default:
                startIndex = 2;
                endIndex = 3;
        }
        labelPaint.getTextBounds(startLabel, startIndex, endIndex, textBounds);
        // The bold typeface applies to drawing; the bounds above were measured before it was set.
        labelPaint.setTypeface(FontManager.getTypeface(FontStyle.Bold));
        textOffset = textBounds.height() / 2;

        minuteHandLength = dpToPx(13);
        hourHandLength = dpToPx(25);
        tickPaint.setStrokeWidth(dpToPx(0.3f));
        minuteHandPaint.setStrokeWidth(dpToPx(0.3f));

        AppLog.verbose("KnobView", "onGlobalLayout pre state check: " + state);
        // Repeats the state-specific setup that setState may have run before the TextViews and
        // sizes existed. From None, the first-run sweep is chosen if it has not been shown yet,
        // otherwise Moved.
        switch (state) {
            case Untouched:
                startHandleBlinkAnimation();
                break;
            case Moved:
                hideLabels();
                startButtonBlinkAnimation();
                break;
            case Scheduled:
                hideLabels();
                updateLabels();
                break;
            case None: // first view on start
                if (!scheduleRepository.hasHandleMovementShown()) {
                    setState(HandleState.AnimatingHandle);
                } else {
                    setState(HandleState.Moved);
                }
                break;

        }

        // Below Jelly Bean only the older removal method exists.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else{
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    /**
     * Cancels and forgets every animator, and puts the paints the blinks change back to full alpha
     * so nothing stays half-faded.
     */
    final void stopBlinkAnimations() {
        if(blinkButtonAnimator != null) {
            blinkButtonAnimator.cancel();
            blinkButtonAnimator = null;
            handlePaint.setAlpha(255);
        }

        AppLog.verbose("KnobView", "stopHandleBlinkAnimation handleAnimator: " + handleBlinkAnimator);
        if(handleBlinkAnimator != null) {
            handleBlinkAnimator.cancel();
            handleBlinkAnimator = null;
            textPaint.setAlpha(255);
        }

        AppLog.verbose("KnobView", "stopHandleMovementAnimation handleMovementAnimator: " + handleMovementAnimator);
        if (handleMovementAnimator != null) {
            handleMovementAnimator.cancel();
            handleMovementAnimator = null;
        }
    }

    /**
     * Must be set before the centre button can be tapped.
     */
    public final void setListener(SchedulingCallback listener) {
        this.listener = listener;
    }
}
