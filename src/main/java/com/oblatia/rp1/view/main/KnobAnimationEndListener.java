package com.oblatia.rp1.view.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.annotation.NonNull;

import com.oblatia.rp1.core.util.AppLog;

/**
 * Marks the knob handle as moved once the animation ends.
 */
final class KnobAnimationEndListener extends AnimatorListenerAdapter {

    /**
     * Pointer to the central knob.
     */
    @NonNull
    private KnobView knobView;

    /**
     * Constructor.
     *
     * @param knobView - the central knob
     */
    KnobAnimationEndListener(@NonNull KnobView knobView) {
        super();
        this.knobView = knobView;
    }

    /**
     * Sets the handle state of the central knob to moved.
     *
     * @param animation - the finished animation
     */
    @Override
    public final void onAnimationEnd(Animator animation) {
        // onAnimationEnd also runs when the animation is cancelled, so the handle is marked moved
        // either way.
        this.knobView.setState(HandleState.Moved);
        AppLog.debug("KnobView", "onAnimationEnd -> set handle movement");
        // The flag is stored so the handle stays marked as moved beyond this view instance.
        this.knobView.scheduleRepository.markHandleMovementShown(true);
    }
}
