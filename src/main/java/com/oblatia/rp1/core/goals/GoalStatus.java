/*
 * Goal outcome: Ok below target, Failed once usage reaches the target.
 */
package com.oblatia.rp1.core.goals;

public enum GoalStatus {
	Ok(0),
	Failed(2);

	GoalStatus(final int priority) {
	}
}
