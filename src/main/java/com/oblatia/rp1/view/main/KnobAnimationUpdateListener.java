package com.oblatia.rp1.view.main;

import android.animation.ValueAnimator;
import android.support.annotation.NonNull;

/**
 * Auxiliary class implementing animation of the central knob.<br>
 * <br>
 * Stops the animation once the knob is no longer shown.
 */
final class KnobAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    /**
     * The central knob.
     */
    @NonNull
    private KnobView knobView;

    /**
     * Earliest time at which the knob labels may be updated again.
     */
    private long lastUpdateMillis;

    /**
     * Constructor.
     *
     * @param knobView - the central knob
     */
    KnobAnimationUpdateListener(@NonNull KnobView knobView) {
        super();
        this.knobView = knobView;
        // Zero lets the first eligible frame update the labels immediately.
        this.lastUpdateMillis = 0;
    }

    /**
     * Prevents UI Thread freezes.<br>
     * <br>
     * Executes knob label updates at most every 2 seconds.<br>
     * <br>
     * Blinking is stopped if the knob is not shown anymore.
     *
     * @param updatedAnimation - animation that has received an update
     */
    @Override
    public final void onAnimationUpdate(ValueAnimator updatedAnimation) {
        // isShown turns false once the knob or an ancestor is hidden or detached, and that ends
        // the blinking.
        if (!this.knobView.isShown()) { // stop animating after leaving the activity
            this.knobView.stopBlinkAnimations();
        } else { // refresh the view
            // The knob is redrawn on every frame. Only label updates are throttled.
            this.knobView.invalidate();

            // refresh the labels at most every 2 seconds
            if ((this.knobView.state == HandleState.Moved) || (this.knobView.state == HandleState.Untouched)) {
                long now = System.currentTimeMillis();
                if (now >= this.lastUpdateMillis) {
                    if (this.knobView.knob.extendIfActive())
                        this.knobView.updateLabels();

                    // The next label check is allowed 2000 ms later, even when no update was
                    // needed. A frame at t refreshes, and frames before t + 2000 only redraw.
                    this.lastUpdateMillis = now + 2000L;
                }
            }
        }
    }
}
