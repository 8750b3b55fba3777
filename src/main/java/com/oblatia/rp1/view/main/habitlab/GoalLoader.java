/*
 * Shows progress toward the first goal returned by Goal.loadAll, or an add-goal button when no
 * goal exists. loadData runs on the AsyncTask background thread. It stores the goal and its
 * current minutes and picks which view the base class will reveal. updateView then runs on the UI
 * thread, fills the text, color and progress bar from those fields, and posts the fragment's
 * refresh runnable again one minute later.
 */
package com.oblatia.rp1.view.main.habitlab;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.facts.Period;
import com.oblatia.rp1.core.goals.Goal;
import com.oblatia.rp1.core.goals.GoalType;
import com.oblatia.rp1.core.util.AppLog;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

/**
 * Provides information about the first defined goal.
 * <p/>
 * Loads the first defined goal and selects one of two views:
 * <ul>
 * <li>{@link #addGoalButton} in case no goal is defined</li>
 * <li>{@link #goalItemView} features progress.</li>
 * </ul>
 * {@link #updateView} will update the views.
 */
final class GoalLoader extends InfoSnippetLoader {

    /**
     * Stays null when no goal exists; updateView relies on that null to skip every view update.
     */
    private Goal goal = null;
    private long progressMinutes;

    private HabitLabMainFragment fragment;
    private TextView valueView;
    private TextView titleView;
    private ProgressBar progressBar;
    private View goalItemView;
    private View addGoalButton;

    @Override
    protected final void loadData(Period period) {
        AppLog.debug("HabitLabMainFragment", "goals enabled");
        Collection<Goal> goals = Goal.loadAll();
        boolean hasGoal = !goals.isEmpty();

        // select content view type once
        if (hasGoal) {
            // Only the first element in the collection's iteration order is shown; any further
            // goals are ignored.
            goal = goals.iterator().next();
            progressMinutes = goal.getCurrentValue(TimeUnit.MINUTES);
        }
        // Replaces the goal item set through the constructor, so with no goal the base class makes
        // the add-goal button visible instead.
        contentView = (hasGoal ? goalItemView : addGoalButton);
    }

    @Override
    protected final void updateView() {
        boolean hasGoal = (goal != null);
        if (hasGoal) {
            long targetMinutes = goal.getTarget(TimeUnit.MINUTES);

            int colorId = Goal.getProgressColor(progressMinutes, targetMinutes);
            final int color = fragment.getResources().getColor(colorId);

            valueView.setTextColor(color);
            // For example, 45 minutes done of a 60-minute target shows 45/60.
            valueView.setText(progressMinutes + "/" + targetMinutes);
            int titleId = (goal.type == GoalType.Daily) ? R.string.fact_goal_daily_title_caps :
                    R.string.fact_goal_session_title_caps;
            titleView.setText(titleId);
            // Minutes are cast to int for the bar; with 45 of 60 the bar is three quarters full.
            progressBar.setMax((int) targetMinutes);
            progressBar.setProgress((int) progressMinutes);

            // tint progress bar
            progressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

            // update again in one minute
            View rootView = fragment.rootView;
            // Runs the refresh again after 60,000 ms; with no goal nothing is scheduled here.
            rootView.postDelayed(fragment.refreshRunnable, 60 * 1000L);
        }
    }

    public GoalLoader(HabitLabMainFragment parent, final int contentId, final int titleId,
                      final int bodyId, final int addId, final int progressId,
                      final int loadingId) {
        // Passes the goal item and loading ids to the base class, which hides the goal item and
        // shows the loading view before the background load starts.
        super(parent, R.id.habitlab_main_goal_item, R.id.habitlab_goal_loading);
        fragment = parent;

        goalItemView = parent.rootView.findViewById(R.id.habitlab_main_goal_item);
        addGoalButton = parent.rootView.findViewById(R.id.habitlab_add_goal_button);
        titleView = (TextView) parent.rootView.findViewById(R.id.habitlab_goal_title);
        valueView = (TextView) parent.rootView.findViewById(R.id.habitlab_goal_value);
        progressBar = (ProgressBar) parent.rootView.findViewById(R.id.habitlab_goal_progress);
    }
}
