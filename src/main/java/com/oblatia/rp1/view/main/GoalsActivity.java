/*
 * Screen for viewing and editing a daily goal and a session goal. onCreate binds the views and
 * preferences, and onResume reads the enabled flag and refreshes. When goals are enabled the
 * refresh runs GoalsLoadTask; when they are disabled, only the explanatory panel is shown. Tapping
 * either limit value opens a NumberPicker dialog whose OK button hands the choice to
 * GoalsDialogClickListener. State shared with these helpers lives in package-visible fields: the
 * views, dailyGoal, sessionGoal and updateTask.
 */
package com.oblatia.rp1.view.main;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.goals.Goal;
import com.oblatia.rp1.core.goals.GoalType;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.BooleanSetting;
import com.oblatia.rp1.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoalsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    View currentDetails, currentInfo, backInfo;
    TextView dailyGoalValue, dailyLimitValue, sessionLimitValue;
    TextView userAverageValue, globalAverageValue;
    ProgressBar dailyGoalProgress;
    CheckBox notificationsCheckBox;

    Goal dailyGoal, sessionGoal;
    /**
     * onPause cancels any pending run of this task queued on dailyGoalValue, so it never fires
     * while the screen is paused.
     */
    Runnable updateTask = new GoalsRefreshRunnable(this);

    private AppPreferences prefs;
    /**
     * Cached from preferences in onResume and flipped by the menu item; it decides which panels
     * show and whether limit taps open a dialog.
     */
    private boolean goalsEnabled;

    // creates a new goal of the given type or changes the target of the existing one
    static Goal updateValue(GoalsActivity activity, Goal goal, GoalType type, int seconds) {
        AppLog.debug("GoalsActivity", "updateValue " + type + " -> " + seconds);
        Goal result;
        // With no existing goal, a new one is built from the type and the seconds; otherwise the
        // existing goal's target is changed in place.
        if (goal == null) {
            result = Goal.create(type, seconds, 0);
        } else {
            goal.setTarget(seconds, TimeUnit.SECONDS);
            // The result is the value update() returns after the target change.
            result = goal.update();
        }
        return result;
    }

    /**
     * Stores the goal in the field matching its type, so a null goal clears that slot; any other
     * type leaves both fields unchanged.
     */
    static void setGoal(GoalsActivity activity, GoalType type, Goal goal) {
        if (type == GoalType.Daily) {
            activity.dailyGoal = goal;
        } else if (type == GoalType.Session) {
            activity.sessionGoal = goal;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.goals_layout);

        setupToolbar(R.id.toolbar);
        getSupportActionBar().setTitle(R.string.goals_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        currentDetails = findViewById(R.id.goals_current_details);
        currentInfo = findViewById(R.id.goals_current_info);
        backInfo = findViewById(R.id.goals_back_info);
        dailyGoalValue = (TextView) findViewById(R.id.daily_goal_value);
        dailyLimitValue = (TextView) findViewById(R.id.daily_limit_value);
        sessionLimitValue = (TextView) findViewById(R.id.session_limit_value);
        dailyGoalProgress = (ProgressBar) findViewById(R.id.dialy_goal_progress);
        notificationsCheckBox = (CheckBox) findViewById(R.id.goal_notifications);

        // The activity itself listens to the checkbox and to both limit labels; onClick tells the
        // labels apart by view id.
        notificationsCheckBox.setOnCheckedChangeListener(this);
        dailyLimitValue.setOnClickListener(this);
        sessionLimitValue.setOnClickListener(this);

        userAverageValue = (TextView) findViewById(R.id.goals_daily_avg_user);
        globalAverageValue = (TextView) findViewById(R.id.goals_daily_avg_global);

        prefs = new AppPreferences();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on each resume, so the screen reflects the stored setting whenever it comes back
        // to the foreground.
        goalsEnabled = prefs.getFlag(BooleanSetting.GoalsEnabled);

        Analytics.getInstance().subscribe("Goals");

        updateGoalViews();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // removeCallbacks matches by Runnable instance, so this works only because updateTask is
        // the same object for the activity's lifetime.
        dailyGoalValue.removeCallbacks(updateTask);
    }

    final void updateGoalViews() {
        // INVISIBLE hides the goal panels but keeps their layout space; the enabled branch hands
        // off to GoalsLoadTask and changes no visibility here.
        if (!goalsEnabled) {
            backInfo.setVisibility(View.VISIBLE);

            currentDetails.setVisibility(View.INVISIBLE);
            currentInfo.setVisibility(View.INVISIBLE);
        } else {
            new GoalsLoadTask(this).execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_goals, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_goals_enable);
        // The icon shows the current enabled state.
        menuItem.setIcon(goalsEnabled ? R.drawable.ic_insights_running : R.drawable.ic_insights_stopped);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        if (item.getItemId() == R.id.menu_goals_enable) {
            // The new state is passed to Goal.setEnabled. The icon is then updated directly on the
            // item, and the views are refreshed without waiting for a resume.
            goalsEnabled = !goalsEnabled;
            Goal.setEnabled(goalsEnabled);

            item.setIcon(goalsEnabled ? R.drawable.ic_insights_running : R.drawable.ic_insights_stopped);
            updateGoalViews();
            result = true;
        } else {
            // Every other item, such as the up arrow, is left to the base class.
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        // Limit taps do nothing while goals are disabled.
        if (!goalsEnabled) return;

        // Any view other than the session label is treated as the daily limit.
        GoalType type = v.getId() == R.id.session_limit_value ? GoalType.Session : GoalType.Daily;
        Goal goal = type == GoalType.Daily ? dailyGoal : sessionGoal;

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.goal_selection_layour, null);

        NumberPicker picker = (NumberPicker) view.findViewById(R.id.goal_limit_picker);

        List<String> values = new ArrayList<String>();
        // Builds one label per step from minimum to maximum inclusive. For example, minimum 5,
        // maximum 30 and step 5 give "5", "10" and so on up to "30", which is six labels.
        for (int i = type.minimum; i <= type.maximum; i += type.step) values.add(Integer.toString(i));

        // The maximum index equals the label count, so with a minimum index of 1, picker index k
        // shows values[k-1].
        picker.setMaxValue(values.size());

        boolean hasGoal = goal != null;

        if (hasGoal) {
            // With an existing goal, a disable entry is put at index 0 and the minimum index drops
            // to 0, so picker index k still means the k-th numeric label.
            values.add(0, getString(R.string.goal_disable));
        }

        picker.setMinValue(hasGoal ? 0 : 1);
        picker.setDisplayedValues(values.toArray(new String[values.size()]));

        if (hasGoal) {
            long currentValue = goal.getTarget(TimeUnit.MINUTES);
            // The target is read in minutes and mapped back to a label index. With minimum 5 and
            // step 5, a 15-minute target gives (15-5)/5 = 2, so the picker is set to 3, which
            // shows "15". Integer division rounds a target that falls between steps down.
            long currentIndex = (currentValue - type.minimum) / type.step;
            picker.setValue(((int) currentIndex) + 1);
        }

        if (hasGoal) {
            // The list passed to GoalsDialogClickListener then holds only the numeric labels.
            values.remove(0); // remove the disable entry
        }

        // Without wrapping, the first entry (disable, when present) and the largest value are not
        // shown as neighbours.
        picker.setWrapSelectorWheel(false);
        // Blocking descendant focus stops the picker's text field from taking focus and opening
        // the keyboard.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(new GoalsValueChangeListener(this));

        // Cancel has no listener and just closes the dialog; only OK applies the picked index.
        new AlertDialog.Builder(this).setView(view).setCancelable(true)
                .setNegativeButton(R.string.general_cancel, null)
                .setPositiveButton(R.string.general_ok, new GoalsDialogClickListener(this, picker, type, hasGoal, values))
                .create().show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Goal.setNotificationsEnabled(isChecked);
    }
}
