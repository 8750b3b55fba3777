package com.oblatia.rp1.view.main;

import android.support.annotation.NonNull;

/**
 * Auxiliary class that refreshes the goal views of the Goals activity.
 */
final class GoalsRefreshRunnable implements Runnable {

    /**
     * Pointer to the Goals activity.
     */
    @NonNull
    private GoalsActivity activity;

    /**
     * Constructor.
     *
     * @param activity - the Goals activity
     */
    GoalsRefreshRunnable(@NonNull GoalsActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Execute invocation of the activity-specific update method.
     */
    @Override
    public final void run() {
        // Wrapping the call in a Runnable lets it be posted to a view and run on a later pass of
        // the UI thread.
        this.activity.updateGoalViews();
    }
}
