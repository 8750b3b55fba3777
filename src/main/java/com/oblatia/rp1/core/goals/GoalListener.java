/*
 * Callback for goal status changes; GoalChecker passes the current value in whole minutes.
 */
package com.oblatia.rp1.core.goals;

public interface GoalListener {
	void onGoalStatusChanged(GoalType type, GoalStatus status, int minutes);
}
