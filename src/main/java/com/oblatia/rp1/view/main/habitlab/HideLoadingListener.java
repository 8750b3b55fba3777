/*
 * Hides the loading bar when its fade-out animation ends and restores full opacity, so the bar is
 * visible the next time load shows it.
 */
package com.oblatia.rp1.view.main.habitlab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class HideLoadingListener extends AnimatorListenerAdapter {
    private View view;

    HideLoadingListener(final View view) {
        this.view = view;
    }


    @Override
    public final void onAnimationEnd(Animator animation) {
        view.setVisibility(View.GONE);
        view.setAlpha(1f);
    }
}
