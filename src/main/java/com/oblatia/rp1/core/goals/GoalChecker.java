package com.oblatia.rp1.core.goals;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Compares each goal's live value with its stored one and reports only a change from Ok to Failed.
 */
final class GoalChecker implements Runnable {
	private ExecutorService executor;

	GoalChecker(ExecutorService executor) {
		this.executor = executor;
	}

	/**
	 * Checks all goals if they have changed.
	 *
	 * If so, it stores the current value.
	 */
	@Override
	public final void run() {
		for (Goal goal : (Collection<Goal>) Goal.loadAll()) {
			if (Goal.isIgnored(goal.type)) {
				continue;
			}

			final long currentValue = goal.getCurrentValue(TimeUnit.SECONDS);
			final long storedValue = goal.readStoredValue();

			// value changed => store it and check status
			if (currentValue != storedValue) {
				goal.storeValue(currentValue);

				// check if new status
				if (Goal.listener != null) {
					// current status
					final float currentProgress = (float) currentValue / goal.getTarget(TimeUnit.SECONDS);
					// Progress of 1 or more (value reaches target) is Failed. A zero target makes
					// every value Failed.
					final GoalStatus currentStatus = currentProgress < 1f ? GoalStatus.Ok : GoalStatus.Failed;

					if (currentStatus != GoalStatus.Ok) {
						// stored status
						final float storedProgress = (float) storedValue / goal.getTarget(TimeUnit.SECONDS);
						final GoalStatus storedStatus = storedProgress < 1f ? GoalStatus.Ok : GoalStatus.Failed;

						if (currentStatus != storedStatus) {
							// Minutes are truncated, so 119 seconds reports 1.
							executor.execute(new GoalStatusChangedTask(
									goal.type,
									currentStatus,
									(int) (currentValue / 60)
							));
						}
					}
				}
			}
		}
	}
}
