package com.oblatia.rp1.view.main;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.goals.Goal;
import com.oblatia.rp1.core.goals.GoalType;

import java.util.concurrent.TimeUnit;

/**
 * Auxiliary class for loading and displaying of goal data in a background thread.
 */
final class GoalsLoadTask extends AsyncTask {

    /**
     * Pointer to the Goals activity.
     */
    @NonNull
    private GoalsActivity activity;

    /**
     * Average screen time from our collected data, in minutes.
     */
    private long timeSpentMinutes;

    /**
     * Average screen time from aggregated data, in minutes.
     */
    private long timeSinceMinutes;

    /**
     * Displays goal progress for the active profile.
     *
     * @param activity - the Goals activity
     */
    GoalsLoadTask(@NonNull GoalsActivity activity) {
        super();

        this.activity = activity;
        this.timeSpentMinutes = 0L;
        this.timeSinceMinutes = 0L;
    }

    /**
     * Loads information for the active profile.
     */
    @Override
    protected final Object doInBackground(Object[] objects) {
        // This runs off the UI thread and writes straight into the activity's goal fields.
        // onPostExecute reads them back on the UI thread.
        this.activity.dailyGoal = Goal.loadGoal(GoalType.Daily);
        this.activity.sessionGoal = Goal.loadGoal(GoalType.Session);

        this.timeSpentMinutes = Goal.getDailyAverage(TimeUnit.MINUTES);
        this.timeSinceMinutes = Goal.getDailyGlobalAverage(this.activity.getApplicationContext(), TimeUnit.MINUTES);

        // The daily goal takes precedence over the session goal. The result is null only when
        // neither exists, which hides the current info.
        return (this.activity.dailyGoal != null) ? this.activity.dailyGoal : this.activity.sessionGoal;
    }

    /**
     * Updates all UI elements.
     */
    @Override
    protected final void onPostExecute(@Nullable Object goal) {
        boolean hasGoal = goal != null;

        // manage which view is shown
        this.activity.backInfo.setVisibility(View.INVISIBLE);
        this.activity.currentDetails.setVisibility(View.VISIBLE);
        this.activity.currentInfo.setVisibility(hasGoal ? View.VISIBLE : View.INVISIBLE);

        // fill data
        if (hasGoal) { // we have a goal
            long currentValue = ((Goal) goal).getCurrentValue(TimeUnit.MINUTES);
            long target = ((Goal) goal).getTarget(TimeUnit.MINUTES);
            // The color is computed once and reused for both the text and the progress bar.
            int progressColor = this.activity.getResources().getColor(Goal.getProgressColor(currentValue, target));

            this.activity.dailyGoalValue.setTextColor(progressColor);
            this.activity.dailyGoalValue.setText(String.format(this.activity.getString(R.string.goals_daily_main_display), currentValue, target));
            // ProgressBar takes ints, so minutes are narrowed. Max and progress share the same
            // unit.
            this.activity.dailyGoalProgress.setMax((int) target);
            this.activity.dailyGoalProgress.setProgress((int) currentValue);
            // MULTIPLY tints the existing bar drawable rather than replacing it.
            this.activity.dailyGoalProgress.getProgressDrawable().setColorFilter(progressColor, android.graphics.PorterDuff.Mode.MULTIPLY);

            // update the view again after 30 seconds
            this.activity.dailyGoalValue.postDelayed(this.activity.updateTask, 30000L);
        }

        // daily controls
        this.activity.dailyLimitValue.setText((this.activity.dailyGoal != null) ? Long.toString(this.activity.dailyGoal.getTarget(TimeUnit.MINUTES)) + " min" : this.activity.getString(R.string.goal_not_set));
        this.activity.sessionLimitValue.setText((this.activity.sessionGoal != null) ? Long.toString(this.activity.sessionGoal.getTarget(TimeUnit.MINUTES)) + " min" : this.activity.getString(R.string.goal_not_set));

        // statistics
        this.activity.userAverageValue.setText(Long.toString(this.timeSpentMinutes));
        // Despite its name, timeSinceMinutes holds the global average from getDailyGlobalAverage.
        this.activity.globalAverageValue.setText(Long.toString(this.timeSinceMinutes));

        // notification choice
        this.activity.notificationsCheckBox.setChecked(Goal.isNotificationsEnabled());
    }
}
