/*
 * Runnable that reloads the fragment's facts; the fragment removes it from its root view in
 * onPause.
 */
package com.oblatia.rp1.view.main.habitlab;

final class RefreshRunnable implements Runnable {
	private HabitLabMainFragment fragment;

	RefreshRunnable(HabitLabMainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.fillFacts();
	}
}
