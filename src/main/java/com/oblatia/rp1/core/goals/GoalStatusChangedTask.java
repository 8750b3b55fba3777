/*
 * Captures one goal status change so it can run later; Goal.listener is read only when run
 * executes.
 */
package com.oblatia.rp1.core.goals;

/**
 * Hands a goal's status change to Goal's listener.
 */
final class GoalStatusChangedTask implements Runnable {
	private final GoalType type;
	private final GoalStatus status;
	private final int minutes;

	GoalStatusChangedTask(GoalType type, GoalStatus status, int minutes) {
		this.type = type;
		this.status = status;
		this.minutes = minutes;
	}

	@Override
	public final void run() {
		// With no listener set, the change is dropped.
		if (Goal.listener != null) {
			Goal.listener.onGoalStatusChanged(type, status, minutes);
		}
	}
}
