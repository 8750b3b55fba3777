package com.oblatia.rp1.view.main;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.widget.NumberPicker;

import com.oblatia.rp1.core.goals.Goal;
import com.oblatia.rp1.core.goals.GoalType;
import com.oblatia.rp1.core.util.AppLog;

import java.util.List;

/**
 * Manages editing and deletion of goals for the active profile.
 */
final class GoalsDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Pointer to the Goals activity.
     */
    @NonNull
    private GoalsActivity activity;

    /**
     * Reference to the visible number picker.
     */
    @NonNull
    private NumberPicker picker;

    /**
     * Defines whether we are updating the daily or session goal.
     */
    @NonNull
    private GoalType goalType;

    /**
     * Defines whether the goal can be deleted.
     */
    private boolean optional;

    /**
     * Holds a reference to the time choices.
     */
    @NonNull
    private List choices;

    /**
     * Initializes all necessary variables to change a goal for the active profile.
     *
     * @param activity - the Goals activity
     * @param picker   - reference to the visible number picker
     * @param type     - wether we are updating the daily or session goal
     * @param optional - wether the goals can be deleted
     * @param choices  - goal alternatives
     */
    GoalsDialogClickListener(@NonNull GoalsActivity activity, @NonNull NumberPicker picker, @NonNull GoalType type, boolean optional, @NonNull List choices) {
        super();

        this.activity = activity;
        this.picker = picker;
        this.goalType = type;
        this.optional = optional;
        this.choices = choices;
    }

    /**
     * Saves the goals for the active profile.
     *
     * @param dialog  - the goal dialog
     * @param buttonClicked - which button was clicked
     */
    @Override
    public final void onClick(DialogInterface dialog, int buttonClicked) {
        AppLog.debug("GoalsActivity", "onClick " + buttonClicked);

        // The picker value is an index. For optional goals, 0 means no goal and i maps to
        // choices[i - 1].
        int pickedIndex = this.picker.getValue();

        Goal goal = this.goalType == GoalType.Daily ? this.activity.dailyGoal : this.activity.sessionGoal;
        // Index 0 disables the goal only when the goal is optional.
        if (this.optional && (pickedIndex == 0)) { // disable the goal
            AppLog.debug("GoalsActivity", "disable");
            if (goal != null) {
                goal.markDeleted();
            }
            goal = null;
        } else { // change the target
            // Choices hold numbers as strings, and the picked one is scaled by 60. For example,
            // "30" gives 1800.
            goal = GoalsActivity.updateValue(this.activity, goal, this.goalType, 60 * Integer.parseInt((String) this.choices.get(pickedIndex - 1)));
        }
        // After disabling, null is passed on as the goal for this type.
        GoalsActivity.setGoal(this.activity, this.goalType, goal);

        // The dialog is dismissed before the main views are refreshed.
        dialog.dismiss();

        // update the main screen
        this.activity.updateGoalViews();
    }
}
