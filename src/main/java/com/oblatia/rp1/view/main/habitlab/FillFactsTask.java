/*
 * Runnable that reloads the fragment's facts; it is posted as the callback after the past-day
 * preload.
 */
package com.oblatia.rp1.view.main.habitlab;

final class FillFactsTask implements Runnable {
	
	private HabitLabMainFragment fragment;
	
	FillFactsTask(HabitLabMainFragment fragment) {
		this.fragment = fragment;
	}
	
	public void run() {
		fragment.fillFacts();
	}
}
