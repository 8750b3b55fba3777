/*
 * Callback for scheduling changes: a general update, or a range added or scheduled, given as start
 * and end milliseconds.
 */
package com.oblatia.rp1.view.main;

public interface SchedulingCallback {
	void onUpdate();

	void onRangeAdded(long startMillis, long endMillis);

	void onRangeScheduled(long startMillis, long endMillis);
}
